/*
 * Process-wide singleton for loading dialogs whose getIProductMaterial returns one
 * ECGLoadingDialogFactory, created on the first request and reused after that.
 */
package com.rentara.ecgapplication.ui.dialog.loading;

import com.rentara.ecgapplication.ui.dialog.LoadingDialog;
import com.rentara.ecgapplication.utils.pattern.IProduct;
import com.rentara.ecgapplication.utils.pattern.ProductManagerImp;

public class LoadingDialogProductImp extends ProductManagerImp<LoadingDialog> {
    private static LoadingDialogProductImp instance;
    private ECGLoadingDialogFactory ecgLoadingDialogFactory;
    private LoadingDialogProductImp(){}

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each making an instance.
     */
    public static LoadingDialogProductImp getInstance(){
        if (instance == null){
            synchronized (LoadingDialogProductImp.class){
                if (instance == null){
                    instance = new LoadingDialogProductImp();
                }
            }
        }
        return instance;
    }

    @Override
    protected IProduct getIProductMaterial() {
        if (ecgLoadingDialogFactory == null){
            ecgLoadingDialogFactory =  new ECGLoadingDialogFactory();
        }
        return ecgLoadingDialogFactory;
    }
}
