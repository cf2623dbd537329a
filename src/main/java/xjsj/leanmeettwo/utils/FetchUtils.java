/*
 * Holds one package-visible static StoreDao reference that starts as null.
 */
package xjsj.leanmeettwo.utils;

import xjsj.leanmeettwo.database.StoreDao;

public class FetchUtils {
    static StoreDao sd = null;
}
