package com.rentara.ecgapplication.ui.cell.beanv2;

import com.rentara.viewlibrary.view.customcell.CellBaseBean;

/**
 * A titled text row: its title, its text and a hint shown while the text is empty.
 */
public class BasicInfoProposalBean extends CellBaseBean {
    private final String title;
    private final String content;
    private final String hint;
    /**
     * This is the only field that can change after construction. It is 0 until set.
     */
    private int inputType;

    /**
     * Any argument may be null. The cell shows the hint only while content is empty.
     */
    public BasicInfoProposalBean(String title, String content, String hint) {
        this.title = title;
        this.content = content;
        this.hint = hint;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getHint() {
        return hint;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }
}
