package com.rentara.ecgapplication.ui.mvp.model.base;

/**
 * Base of the models of the MVP screens.
 */
public abstract class BaseModel {
}
