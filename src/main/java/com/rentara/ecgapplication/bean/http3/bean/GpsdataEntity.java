package com.rentara.ecgapplication.bean.http3.bean;

/** The location data of an ECG record (none is collected). */
public class GpsdataEntity {
}
