/*
 * Holds two fixed tables of look-alike character pairs, plus one chosen pair together with its row
 * position. pairsFor picks a table by difficulty id. A caller draws a row from that table and
 * builds an instance from that row's index and its two characters. Both tables are static and
 * shared by every instance. The final modifier fixes only the array references, not the array
 * contents.
 */
package com.norvolin.android.brainfitness.find_char;

/**
 * In both tables each row is two one-character strings, and the row's position is its identity.
 * Inserting or deleting a row shifts the index of every later row, and that changes what any
 * stored or excluded index points to. pairsOne serves difficulty 1 and pairsTwo serves every other
 * id.
 */
public class CharPairTable {
    /**
     * Levels 1
     */
    public static final String[][] pairsOne = {
            {"石", "右"},
            {"太", "大"},
            {"失", "矢"},
            {"全", "金"},
            {"人", "入"},
            {"万", "方"},
            {"上", "土"},
            {"斤", "斥"},
            {"叉", "又"},
            {"午", "牛"},
            {"廿", "甘"},
            {"尤", "犬"},
            {"干", "千"},
            {"刀", "力"},
            {"己", "巳"},
            {"干", "千"},
            {"土", "士"},
            {"日", "曰"},
            {"子", "孑"},
            {"宇", "字"},
            {"旬", "句"},
            {"貝", "具"},
            {"矢", "失"},
            {"白", "臼"},
            {"井", "丼"},
            {"爪", "瓜"},
            {"夭", "天"},
            {"夂", "夊"},
            {"治", "冶"},
            {"氷", "永"},
            {"住", "往"},
            {"才", "オ"},
            {"田", "由"},
            {"申", "甲"},
            {"矛", "予"},
            {"村", "材"},
            {"王", "玉"},
            {"因", "囚"},
            {"来", "來"},
            {"任", "仕"},
            {"末", "未"},
            {"夘", "外"},
            {"因", "困"},
            {"且", "旦"},
            {"巨", "臣"},
            {"吏", "史"},
            {"金", "全"},
            {"臼", "白"},
            {"幻", "幼"},
            {"厄", "危"},
            {"苫", "苦"},
            {"収", "收"},
            {"体", "休"}
    };

    /**
     * Levels 2
     */
    public static final String[][] pairsTwo = {
            {"李", "季"},
            {"涼", "凉"},
            {"枚", "牧"},
            {"温", "湿"},
            {"笛", "苗"},
            {"鉃", "鉄"},
            {"釘", "針"},
            {"技", "枝"},
            {"幻", "幼"},
            {"刊", "刑"},
            {"析", "折"},
            {"官", "宮"},
            {"車", "東"},
            {"追", "迫"},
            {"兎", "免"},
            {"酒", "洒"},
            {"昨", "咋"},
            {"萩", "荻"},
            {"袙", "衵"},
            {"免", "兔"},
            {"冢", "家"},
            {"凅", "涸"},
            {"准", "淮"},
            {"券", "劵"},
            {"冉", "再"},
            {"姐", "妲"},
            {"匆", "勿"},
            {"泪", "泊"},
            {"鳥", "烏"},
            {"味", "昧"},
            {"卵", "卯"},
            {"侍", "待"},
            {"送", "迭"},
            {"猫", "描"},
            {"理", "埋"},
            {"枝", "肢"},
            {"笑", "芙"},
            {"科", "料"},
            {"袙", "衵"},
            {"母", "毋"},
            {"快", "怏"},
            {"普", "晋"},
            {"宣", "宜"},
            {"助", "肋"},
            {"端", "瑞"},
            {"茶", "荼"},
            {"抔", "杯"},
            {"杏", "否"},
            {"収", "收"},
            {"頂", "項"},
            {"拾", "捨"},
            {"陳", "陣"},
            {"眠", "眼"},
            {"挟", "狭"},
            {"逐", "遂"},
            {"到", "致"},
            {"戊", "戌"},
            {"候", "侯"},
            {"怒", "恕"},
            {"徒", "徙"},
            {"剌", "刺"},
            {"忽", "怱"},
            {"拆", "折"},
            {"延", "廷"},
            {"師", "帥"},
            {"疽", "疸"},
            {"襾", "両"},
            {"杅", "杆"},
            {"荀", "筍"},
            {"苛", "苟"},
            {"第", "弟"},
            {"船", "舩"},
            {"舁", "昇"},
            {"鋭", "悦"},
            {"券", "劵"},
            {"春", "舂"},
            {"恕", "怒"},
            {"楽", "薬"},
            {"間", "問"},
            {"叙", "敍"},
            {"施", "旋"},
            {"競", "兢"},
            {"侮", "悔"},
            {"侯", "候"},
            {"基", "墓"},
            {"孤", "狐"},
            {"感", "惑"},
            {"恕", "怒"},
            {"悩", "脳"},
            {"緑", "縁"},
            {"逐", "遂"},
            {"盗",  "盜"},
            {"微", "徴"},
            {"勅", "敕"},
            {"易", "昜"}

    };

    /**
     * Row position of the pair in whichever table it came from. The same number means different
     * pairs in pairsOne and pairsTwo, so it only has meaning together with the difficulty id. It
     * is null until set.
     */
    private Integer index = null;
    private String firstChar = null;
    private String secondChar = null;

    /**
     * Sets the fields through the setters, so any logic added to them also runs here. Nothing
     * checks that the index matches the row the two characters came from.
     */
    public CharPairTable(Integer index, String firstChar, String secondChar) {
        setIndex(index);
        setFirstChar(firstChar);
        setSecondChar(secondChar);
    }

    /**
     * Any id other than 1 falls through to pairsTwo. For example, 2 and 3 both get pairsTwo, and
     * so do 0 and negative ids. The shared array itself is returned, not a copy.
     */
    public static String[][] pairsFor(int difficultyId) {
        if (difficultyId == 1) {
            return pairsOne;
        } else {
            return pairsTwo;
        }
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setSecondChar(String secondChar) {
        this.secondChar = secondChar;
    }

    public String getSecondChar() {
        return secondChar;
    }

}
