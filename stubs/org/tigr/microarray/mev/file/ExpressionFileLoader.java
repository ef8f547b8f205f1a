/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.file.ExpressionFileLoader: the common type of
 * the expression file loaders.
 */
package org.tigr.microarray.mev.file;

public abstract class ExpressionFileLoader {

    protected SuperExpressionFileLoader superLoader;

    public ExpressionFileLoader(SuperExpressionFileLoader superLoader) {
        this.superLoader = superLoader;
    }
}
