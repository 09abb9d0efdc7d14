package com.rentara.ecgapplication.task;

/**
 * A prompt: its text and the number of its voice ("" for none).
 */
public class TaskMsg {
    private final String fileName;
    private final String textContent;

    /**
     * The voice comes first, then the text. Both are Strings, so swapping them still compiles.
     */
    public TaskMsg(String fileName, String textContent) {
        this.fileName = fileName;
        this.textContent = textContent;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTextContent() {
        return textContent;
    }
}
