package com.rentara.ecgapplication.bean.http3.bean;

/** The environment data of an ECG record (none is collected). */
public class EnvdataEntity {
}
