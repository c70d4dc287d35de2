/*
 * Holds fixed int arrays of attribute resource ids, one per group. Every group except settingItem
 * is written out as literals; settingItem is taken from the generated R class when this class
 * initializes. The groups have no links to each other in code: one number may appear in several
 * groups, and two groups may hold identical lists. Every literal array lists its ids in ascending
 * order with no repeats inside one array. An id added by hand must go in its sorted place, and
 * that shifts the position of every later id in that array.
 */
package app.res;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

/**
 * final on each field fixes only the array reference; the elements stay writable. Every reader
 * shares the one array per field, so all callers must treat the arrays as read-only.
 */
public final class StyleableIds {
    /**
     * 29 ids; every entry of attrsGroupE except 2130903120 also appears here.
     */
    public static final int[] attrsGroupA = {
            2130903089, 2130903090, 2130903091, 2130903136,
            2130903137, 2130903138, 2130903139, 2130903140,
            2130903141, 2130903149, 2130903154, 2130903155,
            2130903166, 2130903200, 2130903201, 2130903202, 2130903203,
            2130903205, 2130903210, 2130903215, 2130903241, 2130903248,
            2130903261, 2130903264, 2130903265, 2130903298, 2130903301,
            2130903329, 2130903339
    };
    /**
     * A single id, 16842931, which also opens attrsGroupV and attrsGroupUpperG.
     */
    public static final int[] attrsGroupB = {
            16842931
    };
    /**
     * A single id, 16843071, which is also the first entry of attrsGroupQ.
     */
    public static final int[] attrsGroupC = {
            16843071
    };
    /**
     * Has length zero, so any read by position throws ArrayIndexOutOfBoundsException; only its
     * length is usable.
     */
    public static final int[] attrsGroupD = {
    };
    /**
     * Six ids; five of them, all but 2130903120, are also in attrsGroupA.
     */
    public static final int[] attrsGroupE = {
            2130903089, 2130903090, 2130903120, 2130903200,
            2130903301, 2130903339
    };
    public static final int[] attrsGroupF = {
            2130903167, 2130903211
    };
    /**
     * Eight ids; its first, 16842994, also appears in attrsGroupB0.
     */
    public static final int[] attrsGroupG = {
            16842994, 2130903102, 2130903103, 2130903232,
            2130903233, 2130903245, 2130903284, 2130903285
    };
    /**
     * Holds the same six ids in the same order as attrsGroupUpperQ, but is a separate array
     * object. A write to one does not show in the other, and a hand edit must be made to both if
     * they are to stay equal.
     */
    public static final int[] attrsGroupH = {
            16843036, 16843156, 16843157, 16843158,
            16843532, 16843533
    };
    /**
     * Two ids. 16843161 is also the first of attrsGroupJ and the only entry of attrsGroupUpperR;
     * 16842960 recurs in attrsGroupUpperI, attrsGroupUpperJ and attrsGroupB0.
     */
    public static final int[] attrsGroupI = {
            16842960, 16843161
    };
    public static final int[] attrsGroupJ = {
            16843161, 16843849, 16843850, 16843851
    };
    public static final int[] attrsGroupK = {
            16843033, 2130903291, 2130903327, 2130903328
    };
    /**
     * Its first id, 16843074, also appears in attrsGroupUpperS.
     */
    public static final int[] attrsGroupL = {
            16843074, 2130903324, 2130903325, 2130903326
    };
    /**
     * Seven ids; 16842804 is also the first entry of attrsGroupN.
     */
    public static final int[] attrsGroupM = {
            16842804, 16843117, 16843118, 16843119,
            16843120, 16843666, 16843667
    };
    /**
     * Eleven ids, ending with 2130903174 and 2130903308, the same last two ids as
     * attrsGroupUpperT.
     */
    public static final int[] attrsGroupN = {
            16842804, 2130903084, 2130903085, 2130903086,
            2130903087, 2130903088, 2130903172, 2130903174,
            2130903217, 2130903227, 2130903308
    };
    /**
     * The largest group, with 121 ids. The sequence has gaps: 2130903053 is skipped between
     * 2130903052 and 2130903054 and appears in attrsGroupUpperJ instead. So the position of an id
     * here cannot be worked out from its value and must be counted in this exact list.
     */
    public static final int[] attrsGroupO = {
            16842839, 16842926, 2130903040, 2130903041,
            2130903042, 2130903043, 2130903044, 2130903045,
            2130903046, 2130903047, 2130903048, 2130903049,
            2130903050, 2130903051, 2130903052, 2130903054,
            2130903055, 2130903056, 2130903057, 2130903058,
            2130903059, 2130903060, 2130903061, 2130903062,
            2130903063, 2130903064, 2130903065, 2130903066,
            2130903067, 2130903068, 2130903069, 2130903070,
            2130903073, 2130903074, 2130903075, 2130903076,
            2130903077, 2130903083, 2130903095, 2130903096,
            2130903097, 2130903098, 2130903099, 2130903100,
            2130903104, 2130903105, 2130903116, 2130903117,
            2130903124, 2130903125, 2130903126, 2130903127,
            2130903128, 2130903129, 2130903130, 2130903131,
            2130903132, 2130903133, 2130903147, 2130903151,
            2130903152, 2130903153, 2130903156, 2130903158,
            2130903161, 2130903162, 2130903163, 2130903164,
            2130903165, 2130903202, 2130903209, 2130903230,
            2130903231, 2130903234, 2130903235, 2130903236,
            2130903237, 2130903238, 2130903239, 2130903240,
            2130903257, 2130903258, 2130903259, 2130903260,
            2130903262, 2130903268, 2130903270, 2130903271,
            2130903272, 2130903275, 2130903276, 2130903277,
            2130903278, 2130903288, 2130903289, 2130903305,
            2130903309, 2130903310, 2130903311, 2130903312,
            2130903313, 2130903314, 2130903315, 2130903316,
            2130903317, 2130903318, 2130903340, 2130903341,
            2130903342, 2130903343, 2130903352, 2130903360,
            2130903361, 2130903362, 2130903363, 2130903364,
            2130903365, 2130903366, 2130903367, 2130903368,
            2130903369
    };
    public static final int[] attrsGroupP = {
            2130903078
    };
    /**
     * 13 ids, opening with 16843071, the only entry of attrsGroupC.
     */
    public static final int[] attrsGroupQ = {
            16843071, 16843072, 2130903108, 2130903109,
            2130903110, 2130903111, 2130903112, 2130903113,
            2130903142, 2130903143, 2130903144, 2130903145,
            2130903146
    };
    /**
     * Nine ids; 16842964, 2130903115 and 2130903295 also appear in attrsGroupUpperE.
     */
    public static final int[] attrsGroupR = {
            16842948, 16842964, 2130903115, 2130903171,
            2130903256, 2130903269, 2130903286, 2130903294,
            2130903295
    };
    /**
     * Its first id, 16843173, also opens attrsGroupUpperD.
     */
    public static final int[] attrsGroupS = {
            16843173, 16843551, 2130903079
    };
    public static final int[] attrsGroupT = {
            16843015, 2130903106, 2130903107
    };
    public static final int[] attrsGroupU = {
            2130903216, 2130903293
    };
    /**
     * Seven ids, opening with 16842931, the only entry of attrsGroupB.
     */
    public static final int[] attrsGroupV = {
            16842931, 2130903219, 2130903220, 2130903221,
            2130903223, 2130903225, 2130903226
    };
    public static final int[] attrsGroupW = {
            2130903081, 2130903082, 2130903094, 2130903123,
            2130903159, 2130903197, 2130903287, 2130903320
    };
    public static final int[] attrsGroupX = {
            2130903204, 2130903351
    };
    public static final int[] attrsGroupY = {
            2130903222, 2130903224
    };
    /**
     * Six consecutive ids, 2130903175 through 2130903180.
     */
    public static final int[] attrsGroupZ = {
            2130903175, 2130903176, 2130903177, 2130903178,
            2130903179, 2130903180
    };
    /**
     * Ten ids, its last, 2130903349, the only one above 2130903183.
     */
    public static final int[] attrsGroupUpperA = {
            16844082, 16844083, 16844095, 16844143,
            16844144, 2130903173, 2130903181, 2130903182,
            2130903183, 2130903349
    };
    /**
     * Seven consecutive ids, 2130903184 through 2130903190.
     */
    public static final int[] attrsGroupUpperB = {
            2130903184, 2130903185, 2130903186, 2130903187,
            2130903188, 2130903189, 2130903190
    };
    /**
     * Twelve ids, none of them at or above 2130903040, unlike most groups here.
     */
    public static final int[] attrsGroupUpperC = {
            16843165, 16843166, 16843169, 16843170,
            16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051
    };
    public static final int[] attrsGroupUpperD = {
            16843173, 16844052
    };
    public static final int[] attrsGroupUpperE = {
            16842964, 2130903115, 2130903198, 2130903229,
            2130903280, 2130903295, 2130903350
    };
    public static final int[] attrsGroupUpperF = {
            16842927, 16842948, 16843046, 16843047,
            16843048, 2130903155, 2130903157, 2130903244,
            2130903282
    };
    public static final int[] attrsGroupUpperG = {
            16842931, 16842996, 16842997, 16843137
    };
    public static final int[] attrsGroupUpperH = {
            16843436, 16843437
    };
    /**
     * Six ids; five also appear in attrsGroupUpperJ, but its last, 16843232, does not.
     */
    public static final int[] attrsGroupUpperI = {
            16842766, 16842960, 16843156, 16843230,
            16843231, 16843232
    };
    /**
     * 23 ids; it takes 2130903053, the id missing from the run in attrsGroupO.
     */
    public static final int[] attrsGroupUpperJ = {
            16842754, 16842766, 16842960, 16843014,
            16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237,
            16843375, 2130903053, 2130903071, 2130903072,
            2130903080, 2130903135, 2130903206, 2130903207,
            2130903250, 2130903281, 2130903344
    };
    public static final int[] attrsGroupUpperK = {
            16842926, 16843052, 16843053, 16843054,
            16843055, 16843056, 16843057, 2130903263,
            2130903296
    };
    /**
     * Its first id, 16843126, is also the second entry of attrsGroupUpperP.
     */
    public static final int[] attrsGroupUpperL = {
            16843126, 16843465, 2130903251
    };
    public static final int[] attrsGroupUpperM = {
            2130903292
    };
    public static final int[] attrsGroupUpperN = {
            2130903252, 2130903255
    };
    public static final int[] attrsGroupUpperO = {
            16842970, 16843039, 16843296, 16843364,
            2130903119, 2130903134, 2130903150, 2130903199,
            2130903208, 2130903218, 2130903266, 2130903267,
            2130903273, 2130903274, 2130903297, 2130903302,
            2130903353
    };
    /**
     * Its last id, 2130903261, is also in attrsGroupA and attrsGroupUpperV.
     */
    public static final int[] attrsGroupUpperP = {
            16842930, 16843126, 16843131, 16843362,
            2130903261
    };
    /**
     * Matches attrsGroupH entry for entry.
     */
    public static final int[] attrsGroupUpperQ = {
            16843036, 16843156, 16843157, 16843158,
            16843532, 16843533
    };
    /**
     * A single id, 16843161, shared with attrsGroupI and attrsGroupJ.
     */
    public static final int[] attrsGroupUpperR = {
            16843161
    };
    public static final int[] attrsGroupUpperS = {
            16843044, 16843045, 16843074, 2130903283,
            2130903290, 2130903303, 2130903304, 2130903306,
            2130903321, 2130903322, 2130903323, 2130903346,
            2130903347, 2130903348
    };
    /**
     * 13 ids; the last two, 2130903174 and 2130903308, close attrsGroupN as well.
     */
    public static final int[] attrsGroupUpperT = {
            16842901, 16842902, 16842903, 16842904,
            16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 2130903174,
            2130903308
    };
    /**
     * 15 ids, among them 2130903280, which also appears in attrsGroupUpperE and attrsGroupUpperW.
     */
    public static final int[] attrsGroupUpperU = {
            16842901, 16842904, 16842964, 2130903118,
            2130903191, 2130903192, 2130903193, 2130903194,
            2130903195, 2130903196, 2130903228, 2130903279,
            2130903280, 2130903336, 2130903345
    };
    /**
     * 29 ids, as many as attrsGroupA. It shares ten of them with A: 2130903136 to 2130903141,
     * 2130903241, 2130903261, 2130903298 and 2130903329. The two lists differ everywhere else.
     */
    public static final int[] attrsGroupUpperV = {
            16842927, 16843072, 2130903101, 2130903121,
            2130903122, 2130903136, 2130903137, 2130903138,
            2130903139, 2130903140, 2130903141, 2130903241,
            2130903242, 2130903243, 2130903246, 2130903247,
            2130903261, 2130903298, 2130903299, 2130903300,
            2130903329, 2130903330, 2130903331, 2130903332,
            2130903333, 2130903334, 2130903335, 2130903337,
            2130903338
    };
    public static final int[] attrsGroupUpperW = {
            16842964, 2130903168, 2130903169, 2130903170,
            2130903280
    };
    public static final int[] attrsGroupUpperX = {
            16842752, 16842970, 2130903253, 2130903254,
            2130903319
    };
    public static final int[] attrsGroupUpperY = {
            16842964, 2130903092, 2130903093
    };
    /**
     * Six consecutive ids, 2130903354 through 2130903359.
     */
    public static final int[] attrsGroupUpperZ = {
            2130903354, 2130903355, 2130903356, 2130903357,
            2130903358, 2130903359
    };
    /**
     * Its last id, 2130903329, is also in attrsGroupA and attrsGroupUpperV.
     */
    public static final int[] attrsGroupA0 = {
            2130903213, 2130903214, 2130903249, 2130903307,
            2130903329
    };
    /**
     * The setting rows' attributes (hideBottomLine, switchChecked, itemDetail, itemIcon, itemTitle), as
     * aapt numbers them for src/main/res/values/attrs.xml.
     */
    public static final int[] settingItem = R.styleable.settingItem;
    /**
     * Three ids; 16842994 also opens attrsGroupG, and 16842960 also appears in attrsGroupI.
     */
    public static final int[] attrsGroupB0 = {
            16842960, 16842994, 16842995
    };
}
