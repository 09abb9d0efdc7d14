package com.rentara.ecgapplication.bean.eventBean;

/** Event asking the history list to query its data again. */
public class QueryDataEvent {
}
