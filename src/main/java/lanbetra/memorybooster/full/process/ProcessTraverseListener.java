/*
 * Callback interface whose one method takes a package name per call.
 */
package lanbetra.memorybooster.full.process;

/**
 * Hears each running package that ProcessTraverse finds, once per package.
 */
public interface ProcessTraverseListener {

    void onTraverse(String pkgName);
}
