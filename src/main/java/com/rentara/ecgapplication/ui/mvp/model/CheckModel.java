package com.rentara.ecgapplication.ui.mvp.model;

import com.rentara.ecgapplication.ui.mvp.model.base.BaseModel;

/**
 * Model of the check screen; the measurement itself goes through the BLE view model.
 */
public class CheckModel extends BaseModel {
}
