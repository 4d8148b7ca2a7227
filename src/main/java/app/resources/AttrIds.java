/*
 * Holds two groups of fixed integers: scalar index constants, and int arrays whose elements are
 * read by position. An index constant is meant to pick one element out of an array. Nothing in
 * this class links a given index to a given array, so each pairing is set by the code that uses
 * them. All members are static and need no instance. The int constants are compile-time constants,
 * so code that reads them gets the value inlined, while reading any array field triggers
 * initialization of AttrIds.
 */
package app.resources;

// Styleable attribute arrays and the attribute index constants used with them.
public final class AttrIds {
    /**
     * The values do not follow name order and they repeat, so each constant means something only
     * against the array it is paired with. As compile-time constants, they are copied into the
     * code that uses them when that code is compiled. Changing a value here has no effect on
     * callers until those callers are recompiled too.
     */
    public static final int attrIndex01 = 6;
    /**
     * attrIndex02 and attrIndex06 both hold 8, and attrIndex14 and attrIndex15 further down both
     * hold 12. Equal values only mean the same position. They do not mean the same element unless
     * both are used with the same array, so neither may be replaced by the other.
     */
    public static final int attrIndex02 = 8;
    public static final int attrIndex03 = 7;
    public static final int attrIndex04 = 0;
    public static final int attrIndex05 = 9;
    public static final int attrIndex06 = 8;
    public static final int attrIndex07 = 1;
    public static final int attrIndex08 = 10;
    public static final int attrIndex09 = 9;
    public static final int attrIndex10 = 2;
    public static final int attrIndex11 = 11;
    public static final int attrIndex12 = 10;
    public static final int attrIndex13 = 3;
    public static final int attrIndex14 = 12;
    /**
     * Two names with value 12 sit side by side here. Renumbering one of them when its array
     * changes must leave the other alone if it serves a different array.
     */
    public static final int attrIndex15 = 12;
    public static final int attrIndex16 = 4;
    public static final int attrIndex17 = 13;
    public static final int attrIndex18 = 5;
    public static final int attrIndex19 = 14;
    public static final int attrIndex20 = 6;
    public static final int attrIndex21 = 15;
    public static final int attrIndex22 = 7;
    public static final int attrIndex23 = 16;
    public static final int attrIndex24 = 8;
    public static final int attrIndex25 = 17;
    public static final int attrIndex26 = 9;
    public static final int attrIndex27 = 10;
    public static final int attrIndex28 = 11;
    public static final int attrIndex29 = 12;
    public static final int attrIndex30 = 13;
    public static final int attrIndex31 = 14;
    public static final int attrIndex32 = 15;
    public static final int attrIndex33 = 16;
    public static final int attrIndex34 = 17;
    public static final int attrIndex35 = 18;
    public static final int attrIndex36 = 19;
    /**
     * From here down the values run from 0 again. That pattern of restarting counts is what
     * appears when each run of constants belongs to a different array.
     */
    public static final int attrIndex37 = 0;
    public static final int attrIndex38 = 10;
    public static final int attrIndex39 = 0;
    public static final int attrIndex40 = 11;
    public static final int attrIndex41 = 1;
    public static final int attrIndex42 = 12;
    public static final int attrIndex43 = 2;
    public static final int attrIndex44 = 13;
    public static final int attrIndex45 = 3;
    public static final int attrIndex46 = 14;
    public static final int attrIndex47 = 4;
    public static final int attrIndex48 = 15;
    public static final int attrIndex49 = 5;
    public static final int attrIndex50 = 16;
    public static final int attrIndex51 = 6;
    public static final int attrIndex52 = 17;
    public static final int attrIndex53 = 7;
    public static final int attrIndex54 = 18;
    public static final int attrIndex55 = 8;
    /**
     * This run steps from 18 straight to 20 and skips 19, so the positions of a group need not be
     * contiguous.
     */
    public static final int attrIndex56 = 20;
    public static final int attrIndex57 = 9;
    public static final int attrIndex58 = 21;
    public static final int attrIndex59 = 10;
    public static final int attrIndex60 = 22;
    /**
     * 28 is the largest index here. It is in range only for arrays of at least 29 elements, such
     * as styleable03 (exactly 29, so 28 is its last slot) or styleable75 (30). Used with
     * styleable01, which has 5 elements, it would throw ArrayIndexOutOfBoundsException.
     */
    public static final int attrIndex61 = 27;
    public static final int attrIndex62 = 28;
    /**
     * Several constants from here on equal 0. Position 0 exists in every non-empty array, but not
     * in styleable07 or styleable15.
     */
    public static final int attrIndex63 = 0;
    public static final int attrIndex64 = 0;
    public static final int attrIndex65 = 1;
    public static final int attrIndex66 = 0;
    public static final int attrIndex67 = 1;
    public static final int attrIndex68 = 2;
    public static final int attrIndex69 = 1;
    public static final int attrIndex70 = 2;
    public static final int attrIndex71 = 3;
    public static final int attrIndex72 = 2;
    public static final int attrIndex73 = 5;
    public static final int attrIndex74 = 4;
    public static final int attrIndex75 = 3;
    public static final int attrIndex76 = 6;
    public static final int attrIndex77 = 5;
    public static final int attrIndex78 = 4;
    public static final int attrIndex79 = 7;
    public static final int attrIndex80 = 6;
    public static final int attrIndex81 = 5;
    /**
     * Last index constant; the array fields begin on the next line.
     */
    public static final int attrIndex82 = 7;
    /**
     * final fixes only the array reference, so any code can still write to its elements, and every
     * reader shares the same instance. Callers must treat these arrays as read-only. Index
     * constants address elements by position, so inserting a value moves every later element.
     * Compare this array with styleable02: 2130969529 sits at position 3 here, but two added
     * values push it to position 5 there. An index paired with an array has to change whenever
     * that array gains or loses an earlier element.
     */
    public static final int[] styleable01 = new int[]{2130968922, 2130968924, 2130968928, 2130969529, 2130969532};
    public static final int[] styleable02 = new int[]{2130968922, 2130968924, 2130968928, 2130969525, 2130969526, 2130969529, 2130969532};
    /**
     * 29 elements, positions 0 to 28, listed in ascending order.
     */
    public static final int[] styleable03 = new int[]{2130968648, 2130968656, 2130968657, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968905, 2130968930, 2130968931, 2130968974, 2130969069, 2130969076, 2130969083, 2130969084, 2130969087, 2130969117, 2130969137, 2130969277, 2130969369, 2130969441, 2130969460, 2130969461, 2130969579, 2130969583, 2130969697, 2130969711};
    /**
     * A one-element array, so 0 is its only valid index. The same value is also at position 0 of
     * styleable33 and styleable46.
     */
    public static final int[] styleable04 = new int[]{16842931};
    public static final int[] styleable05 = new int[]{16842902, 16842903, 16842904, 16842927, 16843087, 16843091, 16843287, 16843288, 16843692, 2130969315, 2130969327};
    public static final int[] styleable06 = new int[]{16843071};
    /**
     * Zero-length array: reading any index throws, and a loop over it runs zero times. Each new
     * int[0] is a separate object, so this field and styleable15 are not ==.
     */
    public static final int[] styleable07 = new int[0];
    public static final int[] styleable08 = new int[]{2130968648, 2130968656, 2130968819, 2130969069, 2130969583, 2130969711};
    public static final int[] styleable09 = new int[]{16842902, 16842903, 16842904, 16842927, 16843033, 16843087, 16843091, 16843173, 16843287, 16843288, 16843692, 16843840, 16843848, 2130968725, 2130969106, 2130969315, 2130969327, 2130969458};
    public static final int[] styleable10 = new int[]{2130969000, 2130969123};
    public static final int[] styleable11 = new int[]{16842994, 2130968723, 2130968724, 2130969266, 2130969267, 2130969365, 2130969535, 2130969538};
    public static final int[] styleable12 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] styleable13 = new int[]{16842960, 16843161};
    public static final int[] styleable14 = new int[]{16843161, 16843849, 16843850, 16843851};
    public static final int[] styleable15 = new int[0];
    public static final int[] styleable16 = new int[]{16843033, 2130969558, 2130969695, 2130969696};
    public static final int[] styleable17 = new int[]{16843074, 2130969691, 2130969692, 2130969693};
    public static final int[] styleable18 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] styleable19 = new int[]{16842804, 2130968642, 2130968643, 2130968644, 2130968645, 2130968646, 2130968952, 2130968953, 2130968954, 2130968955, 2130968957, 2130968958, 2130968959, 2130968960, 2130968977, 2130969025, 2130969047, 2130969056, 2130969161, 2130969259, 2130969630, 2130969665};
    /**
     * The largest array here. Its smaller values come first and the larger range follows, all in
     * ascending order. Adding a value in the middle would shift the positions of the dozens of
     * elements after it.
     */
    public static final int[] styleable20 = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968616, 2130968618, 2130968619, 2130968620, 2130968621, 2130968641, 2130968698, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968727, 2130968728, 2130968754, 2130968763, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968840, 2130968841, 2130968849, 2130968876, 2130968921, 2130968926, 2130968927, 2130968932, 2130968934, 2130968966, 2130968967, 2130968970, 2130968971, 2130968973, 2130969083, 2130969102, 2130969262, 2130969263, 2130969264, 2130969265, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969415, 2130969416, 2130969417, 2130969440, 2130969442, 2130969468, 2130969475, 2130969476, 2130969477, 2130969504, 2130969507, 2130969509, 2130969510, 2130969549, 2130969550, 2130969595, 2130969641, 2130969643, 2130969644, 2130969645, 2130969647, 2130969648, 2130969649, 2130969650, 2130969659, 2130969660, 2130969714, 2130969715, 2130969716, 2130969717, 2130969750, 2130969765, 2130969766, 2130969767, 2130969768, 2130969769, 2130969770, 2130969771, 2130969772, 2130969773, 2130969774};
    public static final int[] styleable21 = new int[]{16843534, 2130969509};
    public static final int[] styleable22 = new int[]{2130968714, 2130969170, 2130969171};
    public static final int[] styleable23 = new int[]{2130968625};
    public static final int[] styleable24 = new int[]{2130969467, 2130969520};
    public static final int[] styleable25 = new int[]{16843247, 16843248, 16843249, 2130968929, 2130969589, 2130969590};
    public static final int[] styleable26 = new int[]{16843016, 2130968751, 2130968752, 2130968753};
    public static final int[] styleable27 = new int[]{16843033, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968806, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969514, 2130969557};
    /**
     * Every value in this array except the first also appears in styleable09, but at different
     * positions. For example, 2130968725 is at index 5 here and at index 13 in styleable09. An
     * index valid for one array therefore cannot be reused for the other just because the values
     * match.
     */
    public static final int[] styleable28 = new int[]{16842981, 16843033, 16843173, 16843840, 16843848, 2130968725, 2130969106, 2130969458};
    public static final int[] styleable29 = new int[]{16843173, 16843551, 16844359, 2130968626, 2130969157};
    public static final int[] styleable30 = new int[]{2130968649, 2130968650, 2130968690, 2130968691, 2130968692, 2130968693, 2130968696, 2130968697, 2130969078, 2130969088, 2130969471, 2130969472, 2130969473, 2130969474, 2130969658, 2130969670, 2130969672, 2130969700, 2130969708, 2130969712};
    public static final int[] styleable31 = new int[]{16843015, 2130968721, 2130968729, 2130968730};
    public static final int[] styleable32 = new int[]{2130969156, 2130969572};
    public static final int[] styleable33 = new int[]{16842931, 2130969166, 2130969167, 2130969169, 2130969220, 2130969233, 2130969234};
    public static final int[] styleable34 = new int[]{2130969743};
    /**
     * Three values also found in styleable01 (2130968922, 2130968924, 2130968928) sit at positions
     * 6, 8 and 9 here, against 0, 1 and 2 there. The shift is caused by the six smaller values in
     * front and the extra 2130968923 between them.
     */
    public static final int[] styleable35 = new int[]{16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968922, 2130968923, 2130968924, 2130968928, 2130969375, 2130969444};
    public static final int[] styleable36 = new int[]{2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947};
    public static final int[] styleable37 = new int[]{2130968637, 2130968638, 2130968672, 2130968826, 2130968956, 2130969062, 2130969548, 2130969679};
    public static final int[] styleable38 = new int[]{2130969747};
    public static final int[] styleable39 = new int[]{2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054};
    public static final int[] styleable40 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969046, 2130969055, 2130969056, 2130969057, 2130969741};
    public static final int[] styleable41 = new int[]{16842755, 16842960, 16842961};
    public static final int[] styleable42 = new int[]{16842755, 16842961};
    public static final int[] styleable43 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] styleable44 = new int[]{16843173, 16844052};
    public static final int[] styleable45 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968931, 2130968933, 2130969318, 2130969527};
    public static final int[] styleable46 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] styleable47 = new int[]{16843436, 16843437};
    /**
     * The same as styleable52 with 2130969747 appended at the end. Adding a value at the tail
     * keeps every earlier position, so indices shared with styleable52 stay valid.
     */
    public static final int[] styleable48 = new int[]{16842930, 16843256, 2130968991, 2130968992, 2130969747};
    public static final int[] styleable49 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] styleable50 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968612, 2130968614, 2130968627, 2130968860, 2130969095, 2130969096, 2130969382, 2130969523, 2130969719};
    public static final int[] styleable51 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969457, 2130969577};
    public static final int[] styleable52 = new int[]{16842930, 16843256, 2130968991, 2130968992};
    public static final int[] styleable53 = new int[]{2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780, 2130969781, 2130969782, 2130969783, 2130969784, 2130969785, 2130969786, 2130969787};
    public static final int[] styleable54 = new int[]{2130969168, 2130969231, 2130969236, 2130969238, 2130969239, 2130969241, 2130969242, 2130969245, 2130969246, 2130969253};
    public static final int[] styleable55 = new int[]{16843126, 16843465, 2130969392};
    public static final int[] styleable56 = new int[]{2130969566};
    public static final int[] styleable57 = new int[]{16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968622, 2130968624, 2130968916, 2130968919, 2130968979, 2130968981, 2130969060, 2130969087, 2130969093, 2130969128, 2130969153, 2130969162, 2130969390, 2130969432, 2130969508, 2130969521, 2130969540, 2130969588, 2130969697, 2130969764};
    public static final int[] styleable58 = new int[]{16842994, 16843049, 16843050, 2130968623};
    /**
     * Its contents are element for element the same as styleable58, but the two are separate
     * objects. == is false while Arrays.equals is true, and a write to one is not seen in the
     * other.
     */
    public static final int[] styleable59 = new int[]{16842994, 16843049, 16843050, 2130968623};
    public static final int[] styleable60 = new int[]{16843239, 2130969124, 2130969391};
    public static final int[] styleable61 = new int[]{16843039, 16843040, 2130969311, 2130969317};
    public static final int[] styleable62 = new int[]{2130968750, 2130968925, 2130968968, 2130968972, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969506, 2130969593, 2130969594};
    public static final int[] styleable63 = new int[]{2130968850};
    public static final int[] styleable64 = new int[]{2130969394, 2130969400};
    public static final int[] styleable65 = new int[]{16842948, 16842987, 16842993, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969165, 2130969488, 2130969547, 2130969559};
    public static final int[] styleable66 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968812, 2130968851, 2130968914, 2130969064, 2130969097, 2130969162, 2130969465, 2130969466, 2130969502, 2130969503, 2130969578, 2130969587, 2130969756};
    public static final int[] styleable67 = new int[]{16842994, 16843062, 2130968617, 2130969322, 2130969505, 2130969533, 2130969744};
    public static final int[] styleable68 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969441};
    /**
     * Same contents as styleable12, yet a distinct array. Editing one leaves the other as it was,
     * so any change has to be made in both places if the two are to stay equal.
     */
    public static final int[] styleable69 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] styleable70 = new int[]{16843161};
    public static final int[] styleable71 = new int[]{16843044, 16843045, 16843074, 2130969534, 2130969551, 2130969591, 2130969592, 2130969596, 2130969685, 2130969686, 2130969687, 2130969723, 2130969730, 2130969731};
    public static final int[] styleable72 = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130968929, 2130969589, 2130969590, 2130969597, 2130969598};
    /**
     * A duplicate of styleable72 with the same ten values in the same order. As with the other
     * duplicate pairs, each field is created on its own when the class initializes.
     */
    public static final int[] styleable73 = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130968929, 2130969589, 2130969590, 2130969597, 2130969598};
    public static final int[] styleable74 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16843958, 16843959, 16844144, 16844165, 2130969047, 2130969056, 2130969630, 2130969665};
    public static final int[] styleable75 = new int[]{16842927, 16843072, 2130968722, 2130968820, 2130968821, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130969277, 2130969278, 2130969309, 2130969319, 2130969366, 2130969367, 2130969441, 2130969579, 2130969581, 2130969582, 2130969697, 2130969702, 2130969703, 2130969704, 2130969705, 2130969706, 2130969707, 2130969709, 2130969710};
    public static final int[] styleable76 = new int[]{16842752, 16842970, 2130969396, 2130969399, 2130969677};
    public static final int[] styleable77 = new int[]{16842964, 2130968658, 2130968659};
    public static final int[] styleable78 = new int[]{16842960, 16842994, 16842995};
    public static final int[] styleable79 = new int[]{2130969482, 2130969492};
    public static final int[] styleable80 = new int[]{2130968615, 2130968965, 2130969536};
    public static final int[] styleable81 = new int[]{2130969374, 2130969379, 2130969380, 2130969443};
    public static final int[] styleable82 = new int[]{16842964, 16843840, 2130968962, 2130968964, 2130968978, 2130969425, 2130969426};
    public static final int[] styleable83 = new int[]{16843017, 16843018, 16843264, 16843885, 2130969230, 2130969232, 2130969237, 2130969240, 2130969243, 2130969244, 2130969247, 2130969254};
    public static final int[] styleable84 = new int[]{2130969373};
    /**
     * Last array field. Like the others, it is built once during static initialization of AttrIds
     * and stays in place for the life of the class.
     */
    public static final int[] styleable85 = new int[]{2130968687, 2130968688, 2130968796, 2130968797, 2130969500, 2130969501};

}
