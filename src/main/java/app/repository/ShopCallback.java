/*
 * Receives either the loaded shop settings or the exception that ended loading.
 */
package app.repository;

import app.model.ShopSettings;

public interface ShopCallback {

    void onLoaded(ShopSettings settings);

    void onError(Exception e);
}
