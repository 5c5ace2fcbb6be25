/*
 * Wraps one java.io.File and answers what an FTP server asks of a file: existence, type,
 * permissions, size and time, plus mkdir, delete, rename, a sorted listing and streams that start
 * at a byte offset. Each permission check follows the same rule: a file that does not exist yet,
 * and any removal, depend on write access to the parent folder. equals and hashCode both use the
 * canonical path, or the absolute path when resolving it throws, so two wrappers of one file
 * compare equal.
 */
package com.syvinor.studio.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A file of the FTP file system over a java.io.File. X is the file type handed back by
 * listFiles (built by createFile, so derived files keep the subclass and its data).
 */
public abstract class VirtualFile<X> {

    protected final File file;

    public VirtualFile(File file) {
        this.file = file;
    }

    /**
     * listFiles calls this once for each directory entry, and what it returns becomes that entry's
     * element in the list.
     */
    protected abstract X createFile(File f);

    public String getAbsolutePath() {
        // the path as created, without a trailing separator (the root stays "/")
        String path = file.getAbsolutePath();
        // Example: "/sdcard/Music/" becomes "/sdcard/Music", while "/" keeps its one character
        // because the length must be above 1.
        if (path.length() > 1 && path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    public String getName() {
        return file.getName();
    }

    public boolean isHidden() {
        return file.isHidden();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean doesExist() {
        return file.exists();
    }

    public boolean isReadable() {
        return file.canRead();
    }

    public boolean isWritable() {
        // a file that does not exist yet is writable when its folder is
        if (file.exists()) {
            return file.canWrite();
        }
        // getAbsoluteFile comes first so a relative path still has a parent; only a root has none,
        // and then the answer is false.
        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null && parent.canWrite();
    }

    /**
     * Deleting an entry changes its folder, so the check uses the parent's write permission, not
     * the file's own, and needs the file to exist.
     */
    public boolean isRemovable() {
        File parent = file.getAbsoluteFile().getParentFile();
        return file.exists() && parent != null && parent.canWrite();
    }

    public int getLinkCount() {
        // These are fixed values for listings (3 for a directory, 1 otherwise), not counts read
        // from the file system.
        return file.isDirectory() ? 3 : 1;
    }

    public long getLastModified() {
        return file.lastModified();
    }

    public boolean setLastModified(long time) {
        return file.setLastModified(time);
    }

    public long getSize() {
        return file.length();
    }

    public boolean mkdir() {
        return file.mkdir();
    }

    public boolean delete() {
        // a folder is removed only when it is empty
        return isRemovable() && file.delete();
    }

    public boolean move(VirtualFile<X> dest) {
        // A missing source or an existing target is refused, so a move never overwrites; otherwise
        // renameTo reports failure as false instead of throwing.
        if (dest == null || !file.exists() || dest.file.exists()) {
            return false;
        }
        return file.renameTo(dest.file);
    }

    public List<X> listFiles() {
        File[] files = file.listFiles();
        // File.listFiles gives null when the path is not a readable directory, and that null is
        // passed on instead of an empty list.
        if (files == null) {
            return null;
        }
        // String.compareTo is case-sensitive, so "B.txt" sorts before "a.txt" because uppercase
        // letters have lower code points.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        List<X> list = new ArrayList<>();
        for (File f : files) {
            list.add(createFile(f));
        }
        // Callers get a list they cannot change.
        return Collections.unmodifiableList(list);
    }

    public OutputStream createOutputStream(long offset) throws IOException {
        if (!isWritable()) {
            throw new IOException("No write permission : " + file.getName());
        }
        final RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // a restart at an offset keeps what comes before it, a new upload replaces the file
        raf.setLength(offset);
        raf.seek(offset);
        // Each write goes straight to the RandomAccessFile with no buffering, and closing the
        // stream closes the file.
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                raf.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                raf.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                raf.close();
            }
        };
    }

    public InputStream createInputStream(long offset) throws IOException {
        if (!isReadable()) {
            throw new IOException("No read permission : " + file.getName());
        }
        FileInputStream in = new FileInputStream(file);
        long skipped = 0;
        // skip may move fewer bytes than asked, so it repeats until offset bytes are skipped; a
        // return of 0 or less ends the loop early.
        while (skipped < offset) {
            long n = in.skip(offset - skipped);
            if (n <= 0) {
                break;
            }
            skipped += n;
        }
        return in;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VirtualFile)) {
            return false;
        }
        try {
            return file.getCanonicalPath().equals(((VirtualFile<?>) obj).file.getCanonicalPath());
        } catch (IOException e) {
            return file.getAbsolutePath().equals(((VirtualFile<?>) obj).file.getAbsolutePath());
        }
    }

    @Override
    public int hashCode() {
        try {
            return file.getCanonicalPath().hashCode();
        } catch (IOException e) {
            return file.getAbsolutePath().hashCode();
        }
    }
}
