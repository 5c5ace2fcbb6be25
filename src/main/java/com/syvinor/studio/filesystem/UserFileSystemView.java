package com.syvinor.studio.filesystem;

import java.io.File;

import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.User;

/**
 * FTP File system view implementation - on creation passed a user home directory and the user information.
 */
public class UserFileSystemView extends AbstractFileSystemView<UserFtpFile, FtpFile>
        implements FileSystemView {
    /**
     * Every file this view creates carries this user, which supplies its owner and group names.
     */
    private final User user;

    /**
     * @param homeDir the root directory of the user
     * @param user    the user owning the files of this view
     */
    public UserFileSystemView(final File homeDir, final User user) {
        super(homeDir);
        this.user = user;
    }

    @Override
    protected UserFtpFile createFile(File file) {
        return new UserFtpFile(file, this.user);
    }

}
