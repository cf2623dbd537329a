// Stand-in for LeanCloud's server data (not reachable here): the plainest content catalogue, system setting and chat rooms.
// Art is a placeholder: each image (also the .jpg ones) one solid shape in a colour of its own, a one-triangle .obj for models.
package com.avos.avoscloud;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

final class AVSeed {
    private static final String OBJ = "v 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 0 1\nf 1/1 2/2 3/3\n";
    /** One story for fair person 1: words, goods to pick (received), replies, a delayed request for goods (given),
     *  then a hidden gift of the picked fruit that ends it. */
    private static final String STORY = "{\"id\":0,\"type\":\"root_event\",\"delay_mills\":0,\"child_node_list\":[{\"id\":1,"
            + "\"type\":\"normal_words_event\",\"role_id\":1,\"emotion\":\"happy\",\"words_list\":[\"今天集市真热闹，这些果子你挑一样吧。\"],"
            + "\"good_id_list\":[],\"delay_mills\":0,\"to_event_id_list\":[-1],\"child_node_list\":[{\"id\":2,"
            + "\"type\":\"receive_goods_event\",\"role_id\":1,\"emotion\":\"normal\",\"good_id_list\":[18,19],\"good_num_list\":[1,1],"
            + "\"delay_mills\":0,\"to_event_id_list\":[-1,3],\"child_node_list\":[{\"id\":3,"
            + "\"type\":\"choose_responds_event\",\"to_person_id\":1,\"words_list\":[\"多谢！\",\"改日再会。\"],\"delay_mills\":0,"
            + "\"to_event_id_list\":[-1,-1],\"child_node_list\":[{\"id\":4,"
            + "\"type\":\"normal_words_event\",\"role_id\":1,\"emotion\":\"normal\",\"words_list\":[\"过些时候再来，帮我带一匹丝绸好吗？\"],"
            + "\"good_id_list\":[1],\"delay_mills\":60000,\"to_event_id_list\":[-1],\"child_node_list\":[{\"id\":5,"
            + "\"type\":\"send_goods_event\",\"to_person_id\":1,\"good_id_list\":[1],\"good_num_list\":[1],\"delay_mills\":0,"
            + "\"to_event_id_list\":[-1],\"child_node_list\":[{\"id\":6,"
            + "\"type\":\"hidden_send_goods_event\",\"to_person_id\":1,\"good_id_list\":[18,19],\"good_num_list\":[1,1],"
            + "\"delay_mills\":0,\"to_event_id_list\":[-1,7],\"child_node_list\":[{\"id\":7,"
            + "\"type\":\"normal_words_event\",\"role_id\":1,\"emotion\":\"happy\",\"words_list\":[\"你还留着我送的果子，真有心。\"],"
            + "\"good_id_list\":[],\"delay_mills\":0,\"to_event_id_list\":[-1],\"child_node_list\":[null]},null]}]}]}]},null]}]}]}";
    private static final String[] PLANTS = {"兰花", "菊花", "牡丹", "桃花", "梅花", "荷花", "睡莲", "菖蒲", "芦苇", "浮萍"};
    /** 1-14: two per fair shop (FairData's shop arrays), 15-24: the plants' harvests */
    private static final String[] GOODS = {"丝绸", "绣帕", "烤鸭", "卤鸭掌", "猪肉", "腊肠", "桂花酒", "米酒", "油纸伞", "针线",
            "玉簪", "胭脂", "琉璃盏", "香料", "兰草", "菊瓣", "牡丹花", "桃子", "梅子", "莲子", "睡莲花", "菖蒲叶", "芦花", "浮萍草"};
    private static final String[] LAMPS = {"荷花灯", "鲤鱼灯", "莲台灯"};
    private static final String[] SKY_LAMPS = {"孔明灯", "星辰灯", "祈福灯"};
    private static final String[] PAPERS = {"素笺", "桃花笺", "竹叶笺"};
    private static final String[] PERSON_BGS = {"湖光", "山色", "星河"};

    private AVSeed() {
    }

    private static AVFile file(String name, byte[] bytes) {
        AVFile f = new AVFile(name, bytes);
        AVServer.saveFile(f);
        return f;
    }

    /** One solid shape: a circle for an icon, the whole image for a background; hue tells the items apart. */
    private static AVFile image(String name, int width, int height, float hue, boolean whole) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB(hue, whole ? 0.2f : 0.6f, whole ? 1f : 0.85f)));
        if (whole) {
            g.fillRect(0, 0, width, height);
        } else {
            g.fillOval(width / 20, height / 20, width * 9 / 10, height * 9 / 10);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file(name, out.toByteArray());
    }

    private static AVObject row(String className, Object... fields) {
        AVObject o = new AVObject(className);
        for (int i = 0; i < fields.length; i += 2) {
            o.put((String) fields[i], fields[i + 1]);
        }
        AVServer.save(o);
        return o;
    }

    static void fill() {
        AVFile obj = file("placeholder.obj", OBJ.getBytes(StandardCharsets.UTF_8));
        for (int i = 1; i <= PLANTS.length; i++) {
            AVFile png = image("plant" + i + ".png", 64, 64, i / (float) PLANTS.length, false);
            // index 1-5 ground, 6-10 water: one level group of five each; the harvest is the good 14 + index
            row("Plant", "name", PLANTS[i - 1], "type", i <= 5 ? "ground" : "water", "introduction", PLANTS[i - 1] + "，池中一景。",
                    "index", i, "version", 1, "growTime", 1.0, "price", i <= 5 ? i : i - 5, "exp", 5, "openExp", 0,
                    "openLevel", 0, "harvestId", 14 + i, "Image", png, "obj1", obj, "obj2", obj, "obj3", obj,
                    "tex1", png, "tex2", png, "tex3", png);
        }
        for (int i = 1; i <= GOODS.length; i++) {
            row("Goods", "id", i, "name", GOODS[i - 1], "intro", GOODS[i - 1] + "，集市常见之物。", "dripPrice", i <= 14 ? 3 : 2,
                    "coinPrice", 1, "version", 1, "icon", image("goods" + i + ".png", 64, 64, i / (float) GOODS.length, false));
        }
        for (int i = 0; i < 3; i++) {
            AVFile lamp = image("lamp" + i + ".png", 64, 64, i / 3f, false);
            AVFile skyLamp = image("sky_lamp" + i + ".png", 64, 64, (i + 0.5f) / 3f, false);
            row("LampType", "lampIndex", i + 1, "lampName", LAMPS[i], "introduction", LAMPS[i] + "，随水漂流。",
                    "dripPrice", i * 2, "coinPrice", i, "version", 1, "icon", lamp, "obj", obj, "lampTex", lamp);
            row("SkyLampType", "lampIndex", i + 1, "lampName", SKY_LAMPS[i], "introduction", SKY_LAMPS[i] + "，随风升空。",
                    "dripPrice", i * 2, "coinPrice", i, "version", 1, "icon", skyLamp, "obj", obj, "lampTex", skyLamp);
            row("PaperType", "paperIndex", i, "paperName", PAPERS[i], "intro", PAPERS[i] + "，可书心愿。",
                    "dripPrice", i * 2, "coinPrice", i, "version", 1, "paperIcon", image("paper_icon" + i + ".png", 64, 64, i / 3f, false),
                    "paperImage", image("paper" + i + ".png", 256, 256, i / 3f, true));
            row("PersonBgType", "index", i + 1, "name", PERSON_BGS[i], "intro", PERSON_BGS[i] + "背景。",
                    "dripPrice", i * 2, "coinPrice", i, "version", 1, "image", image("person_bg" + i + ".png", 320, 200, (i + 0.5f) / 3f, true));
        }
        row("Story", "id", 1, "name", "初见", "startPersonId", 1, "version", 1,
                "script", file("story1.json", STORY.getBytes(StandardCharsets.UTF_8)));
        row("SystemSetting", "affiche", "欢迎来到灯遇，写下心愿，放一盏灯吧。", "forbidLibVersion", 1,
                "forbidWord", new ArrayList<>(Arrays.asList("脏话", "骂人")), "forbidManList", new ArrayList<String>());
        room("5c35657e808ca40072edcbb9", "杂谈");
        room("5c35658044d904005d9f8ff7", "诗词");
        room("5c356582808ca40072edcbc2", "汉服");
    }

    /** The three chat rooms (transient conversations) GroupChatActivity names. */
    private static void room(String id, String name) {
        Map<String, Object> r = new HashMap<>();
        r.put("objectId", id);
        r.put("name", name);
        r.put("m", new ArrayList<String>());
        r.put("tr", true);
        r.put("msgs", new ArrayList<Object>());
        AVServer.table("_Conversation").put(id, r);
    }
}
