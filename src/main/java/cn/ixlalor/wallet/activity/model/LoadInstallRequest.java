/*
 * Request bean for installing an applet under a security domain: two string fields added to those
 * inherited from SPBaseRequest, with plain accessors and no checks.
 */
package cn.ixlalor.wallet.activity.model;

import cn.ixlalor.wallet.base.SPBaseRequest;

/**
 * Applet download and install (download.install.app) under the given SSD.
 */
public class LoadInstallRequest extends SPBaseRequest {
    private String ssdAid;
    private String ssdType;

    public String getSsdAid() {
        return ssdAid;
    }

    public void setSsdAid(String ssdAid) {
        this.ssdAid = ssdAid;
    }

    public String getSsdType() {
        return ssdType;
    }

    public void setSsdType(String ssdType) {
        this.ssdType = ssdType;
    }
}
