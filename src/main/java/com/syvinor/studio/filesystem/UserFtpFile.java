/*
 * Wraps a java.io.File as an FtpFile owned by one user, whose name is reported as both owner and
 * group. Files created from it carry the same user.
 */
package com.syvinor.studio.filesystem;

import java.io.File;

import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.User;

/**
 * FTP file object owned by the given user.
 */
public class UserFtpFile extends VirtualFile<FtpFile> implements FtpFile {

    private final User user;

    public UserFtpFile(final File file, final User user) {
        super(file);
        this.user = user;
    }

    @Override
    public String getOwnerName() {
        return user.getName();
    }

    @Override
    public String getGroupName() {
        return user.getName();
    }

    public User getUser() {
        return user;
    }

    @Override
    public boolean move(final FtpFile dest) {
        // The cast throws ClassCastException when dest is not a VirtualFile.
        return super.move((VirtualFile<FtpFile>) dest);
    }

    @Override
    protected FtpFile createFile(File f) {
        return new UserFtpFile(f, user);
    }

    @Override
    public Object getPhysicalFile() {
        return null;
    }
}
