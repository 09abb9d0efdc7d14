/*
 * Adapts a greenDAO AbstractDao to the Database interface by forwarding inserts, deletes, loads
 * and updates to that one DAO. The optional DataHandle set through setDataHandle receives the
 * change messages that the post methods build, and those messages are dropped while it is null.
 */
package com.rentara.ecgapplication.data.imp.greendao;

import com.rentara.ecgapplication.data.Database;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 简单的greenDao适配器
 * 只包含了基本的几个方法.
 */
public class GreenDaoDBAdapter<T> implements Database<T> {
    /**
     * Supplied once by the constructor; every data operation in this class runs through this raw
     * DAO.
     */
    private final AbstractDao abstractDao;
    /**
     * Protected so subclasses can read or replace it; null means change messages are built but
     * delivered to nobody.
     */
    protected DataHandle dataHandle;

    public GreenDaoDBAdapter(final AbstractDao abstractDao) {
        this.abstractDao = abstractDao;
    }

    public void setDataHandle(DataHandle dataHandle) {
        this.dataHandle = dataHandle;
    }

    /**
     * Builds a new message on each call and hands it to the handler synchronously on the calling
     * thread.
     */
    protected void post(int count, Crud crud, DaoType dataChangeType) {
        DataBaseChangeMsg dataBaseChangeInfo = new DataBaseChangeMsg();
        dataBaseChangeInfo.count = count;
        dataBaseChangeInfo.crud = crud;
        dataBaseChangeInfo.daoType = dataChangeType;
        if (dataHandle != null) {
            dataHandle.handleData(dataBaseChangeInfo);
        }
    }

    /**
     * Same as the other post, and also carries an object such as the changed entity.
     */
    protected void post(int count, Crud crud, DaoType dataChangeType, Object object) {
        DataBaseChangeMsg dataBaseChangeInfo = new DataBaseChangeMsg();
        dataBaseChangeInfo.count = count;
        dataBaseChangeInfo.crud = crud;
        dataBaseChangeInfo.daoType = dataChangeType;
        dataBaseChangeInfo.object = object;
        if (dataHandle != null) {
            dataHandle.handleData(dataBaseChangeInfo);
        }
    }

    @Override
    public long addOne(T t) {
        // Returns the row id that greenDAO reports for the inserted entity.
        return abstractDao.insert(t);
    }
    @Override
    public void addAll(List<T> data) {
        abstractDao.insertInTx(data);
    }
    @Override
    public void deleteOne(final T data) {
        abstractDao.delete(data);
    }

    @Override
    public void deleteAll() {
        abstractDao.deleteAll();
    }

    @Override
    public void deleteAll(Object where) {

    }

    @Override
    public void deleteList(List<T> data) {
        abstractDao.deleteInTx(data);
    }

    /**
     * All rows, or the first limint[0] of them.
     */
    @Override
    public List<T> queryAll(int... limint) {
        // Only the first extra argument counts, so queryAll(5) returns at most five rows and
        // queryAll() loads every row.
        if (limint.length > 0) {
            return abstractDao.queryBuilder().limit(limint[0]).list();
        }
        return abstractDao.loadAll();
    }

    @Override
    public List<T> queryList(String where, int limit) {
        return null;
    }

    @Override
    public T queryOne(long id) {
        return null;
    }

    @Override
    public T queryOne(String sql) {
        return null;
    }

    @Override
    public void update(T t) {
        abstractDao.update(t);
    }

    /**
     * Replaces the rows that match the condition with t, in one transaction.
     */
    @Override
    public void update(final T t, final WhereCondition where) {
        // runInTx makes the delete and the insert commit together, so a failing insert also rolls
        // back the delete. Deleting first means t itself survives even when it matches the
        // condition.
        abstractDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                abstractDao.deleteInTx(abstractDao.queryBuilder().where(where).list());
                abstractDao.insertOrReplace(t);
            }
        });
    }

    @Override
    public void update(T t, String where) {

    }

    @Override
    public void update(T t, String colName, boolean notify) {

    }

    /**
     * Inserts the rows; a row whose unique key is already stored replaces the stored one.
     */
    @Override
    public void saveList(List<T> t) {
        abstractDao.insertOrReplaceInTx(t);
    }

    /**
     * The first row that matches the WhereCondition where, or null.
     */
    @Override
    public T query(Object where) {
        // The cast throws ClassCastException unless where is a WhereCondition, and limit(1) reads
        // at most one row.
        List<T> rows = abstractDao.queryBuilder().where((WhereCondition) where).limit(1).list();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
