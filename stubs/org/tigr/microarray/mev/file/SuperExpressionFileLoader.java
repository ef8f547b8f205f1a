/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.file.SuperExpressionFileLoader: the owner the
 * individual loaders are built with. The host program only constructs it.
 */
package org.tigr.microarray.mev.file;

public class SuperExpressionFileLoader {

    private boolean silent;

    public SuperExpressionFileLoader(boolean silent) {
        this.silent = silent;
    }

    public boolean isSilent() {
        return silent;
    }
}
