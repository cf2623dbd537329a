/*
 * Builds a four-character random name by drawing each character independently from a fixed table,
 * so each call returns a new string and nothing is kept between calls.
 */
package xjsj.leanmeettwo.utils;

import java.util.Random;

public class NameUtils {
    /**
     * Pool of single-character strings. Each of the four picks is uniform over the indices, so an
     * entry listed more than once turns up that much more often. Entries can be added or removed
     * freely, since the bounds come from its length.
     */
    private static String[] charList = {"\u796d", "\u6d45", "\u8587", "\u58a8", "\u8109", "\u6b81", "\u5e7d", "\u9e3f",
            "\u63ac", "\u6f9c", "\u76c8", "\u8317", "\u6563", "\u6d6e", "\u78a7", "\u51dd", "\u82b7", "\u6e05",
            "\u8427", "\u6b4c", "\u6f13", "\u9716", "\u8c28", "\u70ec", "\u8336", "\u82e5", "\u9752", "\u5b64",
            "\u70df", "\u8f69", "\u7384", "\u9e3e", "\u4f0a", "\u6eaa", "\u6f47", "\u598d", "\u51a5", "\u60a0",
            "\u745c", "\u51c9", "\u8584", "\u557c", "\u5fc6", "\u6d41", "\u97f6", "\u70e8", "\u7985", "\u989c",
            "\u68a6", "\u541b", "\u8882", "\u5bd0", "\u7efe", "\u4e54", "\u5f52", "\u5357", "\u7a7a", "\u5ddd",
            "\u6f9c", "\u67d3", "\u58a8", "\u5f26", "\u7d20", "\u5343", "\u6708", "\u6d1b", "\u6c50", "\u7fb2",
            "\u8896", "\u767d", "\u6728", "\u6155", "\u6d45", "\u590f", "\u79cb", "\u5b64", "\u5f26", "\u516e",
            "\u5915", "\u828a", "\u6b87", "\u7434", "\u743c", "\u7941", "\u7ea4", "\u78d0", "\u7409", "\u7483",
            "\u865e", "\u5f67", "\u7b19", "\u9ed8", "\u7433", "\u6587", "\u8273", "\u971e", "\u7389", "\u5a9b",
            "\u5a1c", "\u6021", "\u4e3d", "\u9896", "\u8389", "\u598d", "\u83b9", "\u840d", "\u5a9b", "\u82b3",
            "\u745b", "\u60a6", "\u5a1f", "\u9edb", "\u6c40", "\u6708", "\u96ea", "\u97f3"};

    public static String getRandName() {
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        // nextInt(length) yields 0 to length-1. With a 100-entry table that is 0..99, so every
        // index is valid without a check.
        int first = random.nextInt(charList.length);
        int second = random.nextInt(charList.length);
        int third = random.nextInt(charList.length);
        int fourth = random.nextInt(charList.length);
        return charList[first] + charList[second] + charList[third] + charList[fourth];
    }
}
