/*
 * Empty subclass; all behavior comes from the support-library FileProvider.
 */
package xjsj.leanmeettwo.utils;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {

}
