/*
 * Rebuilds the in-memory list of project thumbnails from the app's external thumbnail folder.
 * Projects past the first MAX_PROJECTS in reverse name order are pruned by deleting their files
 * from both the thumbnail and the original folders. loadThumbImages groups files by the text
 * before the first UNDERSCORE match and fills one ThumbProject per group. The serialize helpers
 * write and read one object per file path.
 */
package com.zentarel.preggobooth.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zentarel.preggobooth.controllers.Project;
import com.zentarel.preggobooth.controllers.ThumbProject;
import com.zentarel.preggobooth.models.SmartImageModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class SdCardImageLoader {
    /**
     * Shared static result, replaced by a new list on each loadThumbImages call and left empty
     * when the folder does not exist.
     */
    public static ArrayList<ThumbProject> thumbProjects;
    public static boolean reload = false;

    public static void loadThumbImages(Context context) {
        thumbProjects = new ArrayList<ThumbProject>();
        File sdCardDirectory = context.getExternalFilesDir(null);
        
        File dir = new File(sdCardDirectory, Project.IMAGE_DIR_THUMB);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            String previousTimeStamp = "";
            String thisTimeStamp;
            String fileName;
            ThumbProject currentThumbProject = null;
            Bitmap sdCardImage;
            // Sorting by name puts all files with one timestamp next to each other, which the
            // grouping below depends on.
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                fileName = files[i].getName();
                // Every file is decoded, even ones whose name matches no tag; a failed decode
                // yields null, which goes into the project unchanged.
                sdCardImage = BitmapFactory.decodeFile(files[i].getAbsolutePath());
                
                if(fileName.endsWith(Project.IMAGE_EXTENSION)){
                    fileName = fileName.replace(Project.IMAGE_EXTENSION, "");
                }
                thisTimeStamp = fileName.split(Project.UNDERSCORE)[0];
                // A new timestamp or a TAG_3MONTHS name closes the current project and starts a
                // new one whose first image is the current file; later files with the same
                // timestamp fill the TAG_6MONTHS, TAG_9MONTHS or TAG_ORIGINAL slot according to
                // their ending.
                if (fileName.endsWith(Project.TAG_3MONTHS) || !thisTimeStamp.equals(previousTimeStamp)) {
                    if (currentThumbProject != null) {
                        thumbProjects.add(currentThumbProject);
                    }
                    currentThumbProject = new ThumbProject(sdCardImage, thisTimeStamp);
                } else if (fileName.endsWith(Project.TAG_6MONTHS)) {
                    currentThumbProject.setThumb6Months(sdCardImage);
                } else if (fileName.endsWith(Project.TAG_9MONTHS)) {
                    currentThumbProject.setThumb9Months(sdCardImage);
                } else if(fileName.endsWith(Project.TAG_ORIGINAL)){
                    currentThumbProject.setThumbOriginal(sdCardImage);
                }
                previousTimeStamp = thisTimeStamp;
            }
            if (currentThumbProject != null) {
                thumbProjects.add(currentThumbProject);
            }
            // Sorts project names in reverse String order, e.g. "b" before "a", so pruning keeps
            // the names that sort last.
            Collections.sort(thumbProjects, new Comparator<ThumbProject>() {     
                     public int compare(ThumbProject m1, ThumbProject m2) {
                         return (m1.getProjectName().compareTo(m2.getProjectName()))*(-1);
                     } 
                    
            });
            // the thumbProjects are sorted by date  and keep only last MAX_PROJECTS projects and delete
            //the rest
            int size = thumbProjects.size();
            // E.g. with 13 projects, the files of indexes 10 to 12 are deleted, then entries 12,
            // 11 and 10 are removed from the end so no remaining index shifts.
            if(size > MAX_PROJECTS){
                for(int i=MAX_PROJECTS; i<size; i++){
                    deleteProject(thumbProjects.get(i).getProjectName(), context);
                }
                for(int i=size; i >MAX_PROJECTS; i--){
                    thumbProjects.remove(i-1);
                }
            }

        }
    }
    
    public static final int MAX_PROJECTS = 10;

    /**
     * Matches by prefix, so any file in either folder whose name begins with projectName is
     * removed, originals before thumbnails.
     */
    public static void deleteProject(final String projectName, Context context) {
        File sdCardDirectory = context.getExternalFilesDir(null);
        File dirThumb = new File(sdCardDirectory, Project.IMAGE_DIR_THUMB);
        File dirOrig = new File(sdCardDirectory, Project.IMAGE_DIR_ORIG);
        FilenameFilter startsWithFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith(projectName);

            }
        };
        File[] projectThumbs = dirThumb.listFiles(startsWithFilter);
        File[] projectOrig = dirOrig.listFiles(startsWithFilter);
        deleteFiles(projectOrig);
        deleteFiles(projectThumbs);
    }

    private static void deleteFiles(File[] files) {
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Closing the outermost stream flushes the buffer and closes the file; an IOException is only
     * logged, so the caller gets no sign of failure.
     */
    public static void serializeObject(Object object, String filePath) {
        try {
            OutputStream file = new FileOutputStream(filePath);
            OutputStream buffer = new BufferedOutputStream(file);
            ObjectOutput output = new ObjectOutputStream(buffer);

            try {
                output.writeObject(object);
            } finally {
                output.close();
            }
        } catch (IOException ex) {
            Log.e("db", "Cannot perform output.", ex);
        }
    }
    
    /**
     * Returns the stored object, or null after a logged read or class error, so a caller cannot
     * tell a failure from a stored null.
     */
    public static Object deserializeObject(String filePath) {
        try {
            InputStream file = new FileInputStream(filePath);
            InputStream buffer = new BufferedInputStream(file);

            try {
                ObjectInput input = new ObjectInputStream(buffer);
                return input.readObject();

            } finally {
                // Closing the buffer also closes the file stream, and this finally runs after
                // readObject returns as well.
                buffer.close();
            }
        } catch (ClassNotFoundException ex) {
            Log.e("db", "Cannot perform input. Class not found.", ex);
        } catch (IOException ex) {
            Log.e("db", "Cannot perform input.", ex);
        }
        return null;
    }
    
    /**
     * Logs msg, then each element's toString on its own line, all under the tag "matrix".
     */
    public static void printMatrix(SmartImageModel[] smartMatrix, String msg){
        Log.d("matrix", msg);
        for(int i=0; i< smartMatrix.length; i++){
            Log.d("matrix", smartMatrix[i].toString());
        }
    }
    

}
