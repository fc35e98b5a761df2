package com.selbero.azimov.tasks;

import com.pritelor.config.ApiConfig;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.SyncUserPrefs;

import java.io.File;

/**
 * Uploads the user's profile picture (the file at the path given as imagePath) to the image upload
 * URL, signed with the user's sync token.
 */
public class RemoteSync {

    private String imagePath;

    /**
     * @param imagePath the path of the image file
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void start(final FinishListener callback) {
        ApiRequest.create(Controller.getAppContext(), ApiConfig.getUploadImageUrl())
                .setPngContentType()
                .setImageFile(new File(imagePath))
                .addHeader("Authorization-Token", SyncUserPrefs.getSyncToken(StorageUtils.getCurrentPid()))
                .setListener((success, response, finished) -> {
                    if (callback != null) {
                        callback.onFinish(success);
                    }
                })
                .execute();
    }
}
