package com.rentara.ecgapplication.utils.pattern;

/**
 * Hands out one product, made on first use by the factory that the subclass names.
 */
public abstract class ProductManagerImp<T> {
    private T product;

    protected abstract IProduct getIProductMaterial();

    @SuppressWarnings("unchecked")
    public synchronized T getProduct() {
        // A null product is not kept, so the factory runs again on the next call.
        if (product == null) {
            product = (T) getIProductMaterial().createProdct();
        }
        return product;
    }
}
