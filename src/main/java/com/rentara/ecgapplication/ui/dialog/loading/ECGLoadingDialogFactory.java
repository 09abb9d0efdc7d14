/*
 * Source of loading dialogs: each createProdct call builds a new LoadingDialogimp, which binds to
 * the activity in front when it is constructed.
 */
package com.rentara.ecgapplication.ui.dialog.loading;

import com.rentara.ecgapplication.ui.dialog.LoadingDialog;
import com.rentara.ecgapplication.utils.pattern.IProduct;

public class ECGLoadingDialogFactory implements IProduct<LoadingDialog> {

    @Override
    public LoadingDialog createProdct() {
        return new LoadingDialogimp();
    }
}
