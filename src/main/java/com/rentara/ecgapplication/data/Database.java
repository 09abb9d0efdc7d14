/*
 * Generic contract for reading and writing the rows of one local table of type T, taking
 * where-conditions as SQL strings, greenDAO WhereCondition objects or plain Objects depending on
 * the method.
 */
package com.rentara.ecgapplication.data;

import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * The operations on one local table.
 */
public interface Database<T> {
    long addOne(T t);

    void addAll(List<T> data);

    void deleteOne(T data);

    void deleteAll();

    void deleteAll(Object where);

    void deleteList(List<T> data);

    /**
     * limit is varargs, so callers may leave it out altogether.
     */
    List<T> queryAll(int... limit);

    List<T> queryList(String where, int limit);

    T queryOne(long id);

    T queryOne(String sql);

    T query(Object where);

    void update(T t);

    void update(T t, WhereCondition where);

    void update(T t, String where);

    void update(T t, String colName, boolean notify);

    void saveList(List<T> t);
}
