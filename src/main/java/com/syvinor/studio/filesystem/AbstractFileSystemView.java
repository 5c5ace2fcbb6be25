package com.syvinor.studio.filesystem;

import java.io.File;
import java.io.IOException;

/**
 * Base file system view rooted at a home directory with a current working directory.
 */
public abstract class AbstractFileSystemView<T extends VirtualFile<X>, X> {
    // root directory
    private final File homeDir;

    // current directory
    private T workingDir;

    /**
     * Constructor
     *
     * @param homeDir the specified root directory
     */
    public AbstractFileSystemView(File homeDir) {
        this.homeDir = homeDir;
        // The working directory starts at the home directory.
        this.workingDir = createHomeDirObj();
    }

    /**
     * Create the file object for the home directory.
     */
    private T createHomeDirObj() {
        return createFile(homeDir);
    }

    /**
     * Get the user home directory.
     */
    public T getHomeDirectory() {
        // Returns a new file object on each call.
        return createHomeDirObj();
    }

    /**
     * Get the current directory.
     */
    public T getWorkingDirectory() {
        return workingDir;
    }

    /**
     * Return the file object for a path.
     */
    public T getFile(final String file) {

        // get actual file
        final File f = new File(file);
        final File target;
        // Relative names resolve against the working directory, not the home directory.
        if (f.isAbsolute()) {
            target = f;
        } else {
            final String filePath = workingDir.getAbsolutePath() + File.separator + file;
            target = new File(filePath);
        }
        // Paths escaping the home directory give null instead of a file object.
        if (!isInsideHome(target)) {
            return null;
        }
        return createFile(target);

    }

    /**
     * Check whether a file lies within the home directory.
     */
    private boolean isInsideHome(File file) {
        try {
            // Canonical paths resolve ".." and symbolic links before comparing.
            String base = homeDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            if (target.equals(base)) {
                return true;
            }
            // The trailing separator keeps "/data/ab" from matching home "/data/a".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    protected abstract T createFile(File file);

    /**
     * Change directory (absolute or relative).
     */
    public boolean changeWorkingDirectory(String dir) {

        final File dirFile = new File(dir);
        final String path = workingDir.getAbsolutePath();
        if (!dirFile.isAbsolute()) {
            dir = path + File.separator + dir;
        }

        // not a directory - return false
        final File targetDir = new File(dir);
        // The directory must exist; a missing or plain file leaves the working directory
        // unchanged.
        if (!targetDir.isDirectory()) {
            return false;
        }

        // outside the home directory - return false
        if (!isInsideHome(targetDir)) {
            return false;
        }

        final String targetPath = targetDir.getAbsolutePath();

        // Comparing lengths first avoids comparing the strings in most cases.
        final int pathLength = path.length();
        final int targetLength = targetPath.length();

        // a target that is the current path leaves the working directory unchanged
        if (pathLength == targetLength && path.equals(targetPath)) {
            return true;
        } else {
            // Stores the path as written, not its canonical form.
            workingDir = createFile(new File(dir));
            return true;
        }
    }

    public void dispose() {
    }

    public boolean isRandomAccessible() {
        return true;
    }

}
