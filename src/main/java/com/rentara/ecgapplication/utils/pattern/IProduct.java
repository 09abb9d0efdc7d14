package com.rentara.ecgapplication.utils.pattern;

/**
 * A factory of one kind of product.
 */
public interface IProduct<T> {
    /**
     * ProductManagerImp calls this again on each use until it gets a non-null product.
     */
    T createProdct();
}
