/*
 * Deletes app files that no saved theme references. cleanupJunkFiles reads each entry of the
 * common theme preferences as a JSON theme list, and getAllFileUrls collects every album item's
 * URL plus the thumbnail URL for videos. The photos, thumbnails, videos and audio folders are then
 * walked, and any file whose absolute path is not in that list is deleted, while every file in
 * temp is deleted without a check. All of this file work runs on the calling thread;
 * FileCleanupTask runs it in the background.
 */
package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.theme.models.ThemeModel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileCleanupManager {

    private List<String> getAllFileUrls(Set<? extends Map.Entry<String, ?>> allThemes) {

        Type themesListType = new TypeToken<List<ThemeModel>>() {
        }.getType();
        Gson gson = new Gson();


        List<String> allPhotoUrls = new ArrayList<>();

        for (Map.Entry<String, ?> entry : allThemes) {

            // Every value in the preferences file must be a String of JSON; a value of another
            // type would throw ClassCastException here.
            String jsonValue = (String) entry.getValue();
            List<ThemeModel> themeList = gson.fromJson(jsonValue, themesListType);

            for (ThemeModel model : themeList) {

                if (model.getAssociatedAlbumItems() != null) {

                    for (AlbumItem item : model.getAssociatedAlbumItems()) {

                        // Videos add their thumbnail URL as well as their main URL, so thumbnails
                        // of referenced videos survive the cleanup.
                        if (item.getMediaType().equals(MediaType.VIDEO)) {
                            allPhotoUrls.add(item.getThumbnailUrl());
                        }

                        allPhotoUrls.add(item.getUrl());

                    }
                }
            }
        }

        return allPhotoUrls;

    }

    private void removeFileIfNotReferenced(File fileUrl, List<String> allPhotoUrls) {

        // Matching is exact string equality, so a stored URL protects a file only if it equals
        // that file's absolute path, and any other file is deleted.
        if (!allPhotoUrls.contains(fileUrl.getAbsolutePath())) {
            FileUtils.deleteFile(fileUrl);
        }
    }

    public void cleanupJunkFiles(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("THEME_COMMON_PREF",
                Context.MODE_PRIVATE);

        SharedPreferenceManager preferenceManager = new SharedPreferenceManager(preferences);

        Map<String, ?> allThemes = preferenceManager.getAllSharedPreferences();

        List<File> photoFiles = FileUtils.getFileUrlsFromFolder("photos", context);
        List<File> thumbnailFiles = FileUtils.getFileUrlsFromFolder("thumbnails", context);
        List<File> videoFiles = FileUtils.getFileUrlsFromFolder("videos", context);

        List<File> tempFiles = FileUtils.getFileUrlsFromFolder("temp", context);

        // Audio files are listed directly from the external files directory rather than through
        // FileUtils, but they are checked against the same URL list.
        File[] audioFiles = context.getExternalFilesDir("audio").listFiles();

        // The reference list is built once and shared by every folder walk below.
        List<String> allPhotoUrls = getAllFileUrls(allThemes.entrySet());

        for (File file : photoFiles) {
            this.removeFileIfNotReferenced(file, allPhotoUrls);
        }

        for (File file : thumbnailFiles) {
            this.removeFileIfNotReferenced(file, allPhotoUrls);
        }

        for (File file : videoFiles) {
            this.removeFileIfNotReferenced(file, allPhotoUrls);
        }

        // Temp files are removed whether or not a theme references them.
        for (File file : tempFiles) {
            FileUtils.deleteFile(file);
        }

        for (File file : audioFiles) {
            this.removeFileIfNotReferenced(file, allPhotoUrls);
        }
    }

}
