/*
 * Derives a grid of single-digit values from an eight-digit ddMMyyyy birth date and maps its
 * central value to fixed Chinese personality texts. Both constructors split the date into eight
 * digits, then fold values pairwise upward with sumDigits, which keeps every result in 1..9. The
 * steps run in a fixed order to fill the pair sums, levels, side sums, destiny number and life
 * number, and each step reads only fields set before it. The constructors then sort the seven
 * upper-row values into the missing, present and single digit sets, which getPresentMarks and
 * getMarkGrid turn into nine-slot mark arrays. The text getters all index their nine-entry tables
 * with coreNumber minus one.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class BirthNumerology {
    /**
     * Each holds one character of the ddMMyyyy string in order, so digit1 and digit2 are the day
     * and digit5 to digit8 the year; any of them can be "0".
     */
    public String digit1;
    public String digit2;
    public String digit3;
    public String digit4;
    public String digit5;
    public String digit6;
    public String digit7;
    public String digit8;
    /**
     * Each is sumDigits of two neighbouring digits, e.g. pairSum12 of "15" is 6; because the
     * inputs are 0..9 the result is always 1..9.
     */
    public String pairSum12;
    public String pairSum34;
    public String pairSum56;
    public String pairSum78;
    /**
     * level1 folds pairSum12 with pairSum34, level2 folds pairSum56 with pairSum78, coreNumber
     * folds level1 with level2, level4 and level5 fold level1 and level2 with coreNumber, and
     * level6 folds level5 with level4.
     */
    public String level1;
    public String level2;
    public String coreNumber;
    public String level4;
    public String level5;
    public String level6;
    /**
     * sideSum1 and sideSum2 combine pairSum34 and pairSum12 with level1 and feed destinyNumber;
     * sideSum3 and sideSum4 combine pairSum56 and pairSum78 with level2 and feed lifeNumber.
     */
    public String sideSum1;
    public String sideSum2;
    public String destinyNumber;
    public String sideSum3;
    public String sideSum4;
    public String lifeNumber;
    /**
     * Filled only by the constructors: it always gets coreNumber, pairSum12 and pairSum78, plus
     * any level1, level2, pairSum34 or pairSum56 value that repeats among those four or also
     * occurs among the first three.
     */
    public Set<String> presentDigits = new HashSet();
    /**
     * Digits 1..9 equal to none of the seven upper-row values; level4..6 and the side sums are not
     * consulted.
     */
    public Set<String> missingDigits = new HashSet();


    /**
     * Slot i stands for digit i+1 and gets the check mark when that digit is in presentDigits; for
     * the 15031990 trace in the constructor, the slots for 1, 6 and 9 are marked.
     */
    public String[] getPresentMarks() {
        String[] resultarr = new String[9];
        for(int i = 0; i < 9; i++) {
            if(this.getPresentDigits().contains(String.valueOf(i + 1))) {
                resultarr[i] = "\u221A"; // Mark it with a check mark
            } else {
                resultarr[i] = ""; // Empty space
            }
        }
        return resultarr;
    }

    /**
     * Returns the live set, not a copy. The field is declared further down, but like every field
     * initializer it runs before the constructor body, so it is never null when the constructors
     * add to it.
     */
    public Set<String> getSingleDigits() {
        return singleDigits;
    }

    // 数据字段与描述数组
    public String[] typeNames = {
            "创新领导型", "沟通合作型", "热情表现型", 
            "规划稳定型", "自由冒险型", "完美智慧型", 
            "人缘博学型", "梦想责任型", "丰富乐享型"
    };
    
    /**
     * Entry k belongs to coreNumber k+1, as in every other nine-entry table here; reordering one
     * table without the others mismatches the texts.
     */
    public String[] strengths = {
            "创造、自信、独立、领导者、有组织力",
            "沟通、温和、宽容、有耐性、富有同情心",
            "行动力强、善于表达、有威信、精力充沛、多才多艺",
            "策划、聪明、稳定、善于组织、求知欲强",
            "方向、幽默感、自由自在、随性思考、别出心裁",
            "忠诚、远见、财富、有同情心、和平主义者",
            "人缘、博学、正义感、精于分析、别出心裁",
            "责任、亲善、权力、丰足、影响力",
            "机会、正直、智慧、爱冒险洞察力强"
    };
    /**
     * coreNumber always comes out of sumDigits, so it lies in 1..9 and the index in 0..8. If the
     * public field is overwritten with anything else, this and the other text getters throw
     * NumberFormatException or ArrayIndexOutOfBoundsException.
     */
    public String getStrength() {
        return strengths[Integer.parseInt(coreNumber)-1];
    }
    public String[] weaknesses = {
            "自我、孤独、沉迷者、傲慢固执、个人主义",
            "无主见、犹豫不决、优柔寡断、摇摆不定、易受影响",
            "任性、坏脾气、不专情、情绪化、我行我素",
            "固执、死板、悲观、单刀直入、犹豫不定",
            "固执、猜疑、冲动、难以信赖、徘徊不定",
            "浪费、挑剔、自负、有压迫感、爱喋喋不休",
            "冷淡、迟缓、不体贴、行动力弱、郁郁寡欢",
            "压力、消极、野心、专制、追求虚名",
            "寂寞、贪心、无原则、不专一、怕失败"
    };

    public String[] descriptions = {
            "天性聪明，多才多艺，易成为领导者，人群中的 核心人物，许多人被你所吸引，而且为人仁慈， 极得朋友的喜爱。",
            "很随和，有爱心，大方温和受欢迎，在团体生活中能够展示出自我的个性与才华，适合做外交官。",
            "为人乐观，是欢乐的使者。精力充沛，有极强的行动力，善于言词，具有演说家的潜质。",
            "聪明，喜欢策划，善于组织，求知欲望强烈，有耐心。为人忠诚，是个很值得信任，很有责任感的人，极佳的分析者。",
            "方向感强，喜欢冒险，勇于尝试各种新事物，对人热情豪爽，富有幽默感，朝气蓬勃有想法。",
            "忠诚、为人乐天知足，很懂得为他人设想，有良好的策划能力，特别是在钱财管理方面。",
            "善于交际、博爱与包容、非常有人缘。精明能干，懂得提出问题和分析问题。",
            "责任感重，有企业家潜质，乐于帮助人，注重名誉，可成为大慈善家。",
            "情感丰富，洞察力强，能随机应变。说话与做事都易被人认可，而且机会多。"
    };

    public String[] shortcomings = {
            "固执，自大，以自我为中心，不听他人意见，容 易沉迷于某种不良嗜好。",
            "优柔寡断的性格让你在多方面错失良机，缺少主张，很少会去争取属于自己的机会和权益",
            "常常抱怨与批评，怀疑自己，容易愤怒，有时候说话会不经过大脑，为人处世不成熟，爱做中心人物。",
            "缺乏想象力，做事过于保守，缺乏安全感。",
            "固执、冲动、易情绪化，过分追求自由，放纵自己，不愿受到限制和束缚，会错失很多机会。",
            "懒散、吹毛求疵、敏感、忧郁。容易迷失在琐事里。会因为害怕暴露缺点而避开参加一些活动。",
            "行动力弱，比较迟钝冷淡，遇到变故时，容易郁郁寡欢，通常会因恐惧和害怕而选择逃避。",
            "一旦少年得志，会执迷于金钱、权利。会因为想要获得好处而放弃自己的良好德行。",
            "比较不知足，什么都想要。兴趣爱好广泛，但都不大精通，对事情常常是三分钟热情，意志不够坚定。"
    };

    public String[] relationships = {
            "感情独立，在交际应酬和钱财管理方面都不依赖他人。向往各自的私人空间，活动自由却孤独。",
            "重感情，温和有耐性，也有较强的依赖心理，不喜欢独处，害怕寂寞。",
            "感情冲动和敏感，夸张处理事情和紧张，容易被激怒。善于感性与愉悦的沟通，能迅速与别人建立起关系。",
            "为人率直，感情真挚，说话时要抓住事实和重点不能夸张。喜欢单刀直入，容易无意间得罪人。",
            "喜欢无拘无束自由自在的生活，方向感虽强，但也相对固执。在依赖和独立两个极端中摇摆不定，不是人上人就是人下人。",
            "第六感强，尤其是女性在感情方面尤为敏感，很注重家庭观念。性急，轻视过程，只注重结果。",
            "一个世故型性格的人，人际关系上能左右逢源。但由于答应了太多人，常无法满足到每个人，因此别人反而会认为被放了鸽子。",
            "一个责任型的人，答应了别人就一定会去完成，不然会坐立难安。大多数人是大器晚成。",
            "一个全面型的人，性格开朗，机灵活泼，善于交际。在情感上多情、浪漫、爱梦想。"
    };

    public String[] advice = {
            "学着放下自我，不要过分自傲，学会聆听，多信任别人。",
            "学会独立，积极主动地去抓住机会，展现自我。",
            "说话时注意话术技巧，必要时管住自己的嘴。",
            "放松放宽一些不是原则性的问题，灵活处理。可以大胆的去尝试，让生命有更多的选择。",
            "适当听取别人的建议，不要固执己见。对自己的言行加以约束，会获得更多成功的机会。",
            "活跃一些，主动一些，爱别人的同时，也应该照顾好自己。",
            "试着去欣赏别人的长处，即使他们的喜好、性格和你不大相同，当发生重大问题时，应勇于接受事实，不要惧怕改变。",
            "若始终保持善良、真诚、正直的品格以及不懈的努力，会获得平稳安逸，属于自己真正的幸福。",
            "机会多，但也要经得住考验与诱惑，脚踏实地一些，梦想和目标不要脱离现实。"
    };

    public String[] keywords = {
            "天资高 勿执拗 听箴言 成王者",
            "善沟通 人缘广 戒依赖 表自我",
            "足智谋 才艺佳 多理性 勿冲动",
            "善策划 有远见 放大胆 机会多",
            "口才佳 敢尝试 莫固执 应务实",
            "乐助人 求完美 勿挑剔 爱自己",
            "直觉准 人缘佳 勿消极 易成功",
            "负责任 魅力大 莫贪婪 得完满",
            "机会多 兴趣广 若专一 成大器"
    };


    /**
     * Parses coreNumber on every call instead of caching it, so a change to the public field shows
     * up at once.
     */
    public String getTypeName() {
        int coreNum = Integer.parseInt(coreNumber);
        return typeNames[coreNum-1];
    }

    public String getDescription() {
        int coreNum = Integer.parseInt(coreNumber);
        return descriptions[coreNum-1];
    }

    public String getWeaknesses() {
        int coreNum = Integer.parseInt(coreNumber);
        return weaknesses[coreNum-1];
    }

    public String getShortcomings() {
        int coreNum = Integer.parseInt(coreNumber);
        return shortcomings[coreNum-1];
    }

    public String getRelationships() {
        int coreNum = Integer.parseInt(coreNumber);
        return relationships[coreNum-1];
    }

    public String getAdvice() {
        int coreNum = Integer.parseInt(coreNumber);
        return advice[coreNum-1];
    }

    public String getKeywords() {
        int coreNum = Integer.parseInt(coreNumber);
        return keywords[coreNum-1];
    }

    public String getLevel5() {
        return level5;
    }

    public String getLevel6() {
        return level6;
    }

    public String getDestinyNumber() {
        return destinyNumber;
    }

    public String getLifeNumber() {
        return lifeNumber;
    }

    public String getSideSum4() {
        return sideSum4;
    }

    public String getSideSum3() {
        return sideSum3;
    }

    public String getSideSum1() {
        return sideSum1;
    }

    public String getSideSum2() {
        return sideSum2;
    }

    /**
     * A digit in singleDigits gets "√", a missing digit gets "0", and any other slot stays empty.
     * Single digits come from the same seven values that decide the missing ones, so no digit is
     * both and the branch order never changes the result. For 15031990 this gives √ at 3 and 6, 0
     * at 2, 4, 5, 7 and 8, and blanks at 1 and 9.
     */
    public String[] getMarkGrid() {
        String[] resultarr = new String[9];
        for(int i = 0; i < 9; i++) {
            if(this.getSingleDigits().contains(String.valueOf(i + 1))) {
                resultarr[i] = "√"; // Mark it with a check mark
            } else if(this.getMissingDigits().contains(String.valueOf(i + 1))) {
                resultarr[i] = "0"; // Mark it as absent
            } else {
                resultarr[i] = ""; // Empty space
            }
        }
        return resultarr;
    }

    public String getDigit1() {
        return digit1;
    }

    public String getDigit2() {
        return digit2;
    }

    public String getDigit3() {
        return digit3;
    }

    public String getDigit4() {
        return digit4;
    }

    public String getDigit5() {
        return digit5;
    }

    public String getDigit6() {
        return digit6;
    }

    public String getDigit7() {
        return digit7;
    }

    public String getDigit8() {
        return digit8;
    }

    public String getPairSum12() {
        return pairSum12;
    }

    public String getPairSum34() {
        return pairSum34;
    }

    public String getPairSum56() {
        return pairSum56;
    }

    public String getPairSum78() {
        return pairSum78;
    }

    public String getLevel1() {
        return level1;
    }

    public String getLevel2() {
        return level2;
    }

    public Set<String> getPresentDigits() {
        return presentDigits;
    }

    public Set<String> getMissingDigits() {
        return missingDigits;
    }

    public String getCoreNumber() {
        return coreNumber;
    }

    public String getLevel4() {
        return level4;
    }

    /**
     * Returns 24 values in a fixed order that differs from the field declarations: after level6
     * come destinyNumber and lifeNumber, then the side sums as 4, 3, 1, 2.
     */
    public String[] getAllValues() {
        String[] allValues = {
                digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8,
                pairSum12, pairSum34, pairSum56, pairSum78,
                level1, level2, coreNumber, level4, level5, level6,
                destinyNumber, lifeNumber, sideSum4, sideSum3, sideSum1, sideSum2
        };
        return allValues;
    }

    // 检查是否为单一数字
    public Set<String> singleDigits = new HashSet<>();

    // 每条连线上三个数字拼接而成的组合
    public List<String> getCombinations() {
        // Each entry joins three one-character values, so every string has exactly three
        // characters. Each of the twelve entries lists two values followed by the value folded
        // from them, e.g. "639" for pairSum12, pairSum34 and level1 of 15031990.
        List<String> list = new ArrayList<>();
        list.add(pairSum12 + pairSum34 + level1);
        list.add(pairSum56 + pairSum78 + level2);
        list.add(level1 + level2 + coreNumber);
        list.add(pairSum34 + level1 + sideSum1);
        list.add(pairSum12 + level1 + sideSum2);
        list.add(sideSum2 + sideSum1 + destinyNumber);
        list.add(level2 + coreNumber + level5);
        list.add(level1 + coreNumber + level4);
        list.add(level5 + level4 + level6);
        list.add(pairSum56 + level2 + sideSum3);
        list.add(pairSum78 + level2 + sideSum4);
        list.add(sideSum3 + sideSum4 + lifeNumber);
        return list;
    }

    /**
     * Adds two one-digit strings and reduces the total into 1..9. Inputs are expected to be 0..9,
     * and a non-numeric string throws NumberFormatException.
     */
    public final String sumDigits(String a,String b) {
         int sum = Integer.parseInt(a) + Integer.parseInt(b);
        // A sum of 10..18 drops by 9, keeping its digital root: 1+9=10 becomes 1 and 9+9=18
        // becomes 9.
        if (sum > 9) sum -= 9;
        // Only 0+0 can reach zero, and it is mapped to 5; the year 2000, for example, gives
        // pairSum78 = 5.
        if (sum == 0) sum = 5;
        return String.valueOf(sum);
    }

    /**
     * Formats the date in GMT+08:00, so the same instant yields the same digits whatever the JVM's
     * default zone is. The trace below uses 15 March 1990, i.e. "15031990".
     */
    public BirthNumerology(Date birthDate){
        
        // 按东八区把日期格式化为 ddMMyyyy
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // For four-digit years the string is exactly eight characters, and only the first eight
        // are read.
        String dobStr = sdf.format(birthDate);

        // 先把dobStr中的字符都提取出来
        digit1 = dobStr.substring(0, 1);
        digit2 = dobStr.substring(1, 2);
        digit3 = dobStr.substring(2, 3);
        digit4 = dobStr.substring(3, 4);
        digit5 = dobStr.substring(4, 5);
        digit6 = dobStr.substring(5, 6);
        digit7 = dobStr.substring(6, 7);
        digit8 = dobStr.substring(7, 8);

        // For 15031990 the pair sums are 6, 3, 1 (from 10) and 9. From them: level1 9, level2 1,
        // core 1, level4 1, level5 2, level6 3, sideSum1 3, sideSum2 6, destiny 9, sideSum3 2,
        // sideSum4 1 and life 3. Each assignment reads only fields set above it, so the order
        // cannot be shuffled.
        pairSum12 = sumDigits(digit1, digit2);
        pairSum34 = sumDigits(digit3, digit4);
        pairSum56 = sumDigits(digit5, digit6);
        pairSum78 = sumDigits(digit7, digit8);

        // 计算level1
        level1 = sumDigits(pairSum12, pairSum34);


        // 计算level2
        level2 = sumDigits(pairSum56,pairSum78);

        // 计算核心数字
        coreNumber = sumDigits(level1, level2);

        // 计算level4
        level4 = sumDigits(level1, coreNumber);

        // 计算level5
        level5 = sumDigits(level2, coreNumber);

        // 计算level6
        level6 = sumDigits(level5, level4);

        // 计算sidesum1
        sideSum1 = sumDigits(pairSum34, level1);

        // 计算sidesum2
        sideSum2 = sumDigits(pairSum12, level1);

        // 计算destinynnumber
        destinyNumber = sumDigits(sideSum2, sideSum1);

        // 计算sidesum3
        sideSum3 = sumDigits(pairSum56, level2);

        // 计算sidesum4
        sideSum4 = sumDigits(pairSum78, level2);

        // 计算lifenumber
        lifeNumber = sumDigits(sideSum3, sideSum4);

        // 核验是否每一行出现，每个数字的数量出现情况
        String[] uniqueAll = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
        // These seven upper-row values decide every digit set below; in the example they are 1, 6,
        // 9, 9, 1, 3 and 1.
        String[] uniqueCount = new String[7];
        uniqueCount[0] = coreNumber;
        uniqueCount[1] = pairSum12;
        uniqueCount[2] = pairSum78;
        uniqueCount[3] = level1;
        uniqueCount[4] = level2;
        uniqueCount[5] = pairSum34;
        uniqueCount[6] = pairSum56;

        String[] arr = uniqueCount;
        // 初始化现有数字集合和唯一数字集合
        String[] digitsT = new String[3];
        // digitsT is coreNumber with the two outer pair sums, and digitsTwo is the two levels with
        // the two inner pair sums. The split decides which values become present and which become
        // single.
        digitsT[0] = coreNumber;
        digitsT[1] = pairSum12;
        digitsT[2] = pairSum78;
        String[] digitsTwo = new String[4];
        digitsTwo[0] = level1;
        digitsTwo[1] = level2;
        digitsTwo[2] = pairSum34;
        digitsTwo[3] = pairSum56;
        
        // In the example the values hold 1, 3, 6 and 9, so 2, 4, 5, 7 and 8 are missing.
        for(String digit : uniqueAll) {
            if (!Arrays.asList(arr).contains(digit)) {
                missingDigits.add(digit);
            }
        }

        // Every digitsT value is present even when the next loop also adds it to singleDigits, so
        // the two sets can overlap (6 in the example).
        for(String digit : digitsT) {
            presentDigits.add(digit);
        }

        // A digitsT value is single when it appears once among the three and nowhere in digitsTwo;
        // in the example 6 qualifies, while 1 and 9 also occur in digitsTwo.
        for (String digit : digitsT) {
            if(!Arrays.asList(digitsTwo).contains(digit) && Collections.frequency(Arrays.asList(digitsT),digit) == 1) {
                singleDigits.add(digit);
            }
        }
         // 遍历digits_two中的每个数字
        for (String number : digitsTwo) {
            // A digitsTwo value that repeats within digitsTwo, or also occurs in digitsT, is
            // present; otherwise it is single. With digitsTwo 9, 1, 3, 1, the 1 repeats and the 9
            // is shared, so both are present, and 3 becomes single.
            if (Collections.frequency(Arrays.asList(digitsTwo), number) > 1) {
                presentDigits.add(number);
            } else if (Arrays.asList(digitsT).contains(number)) {
                presentDigits.add(number);
            } else {
                singleDigits.add(number);
            }
        }
        
    }

    /**
     * Takes the digits directly in ddMMyyyy order with no date parsing or zone conversion, so
     * calendar validity is not checked. A string shorter than eight characters throws
     * StringIndexOutOfBoundsException, and a non-digit among the first eight throws
     * NumberFormatException from sumDigits.
     */
    public BirthNumerology(String SomeBirthDate){
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String dobStr = SomeBirthDate;

        // 先把dobStr中的字符都提取出来
        digit1 = dobStr.substring(0, 1);
        digit2 = dobStr.substring(1, 2);
        digit3 = dobStr.substring(2, 3);
        digit4 = dobStr.substring(3, 4);
        digit5 = dobStr.substring(4, 5);
        digit6 = dobStr.substring(5, 6);
        digit7 = dobStr.substring(6, 7);
        digit8 = dobStr.substring(7, 8);

        // From here on the steps match the Date constructor one for one; a change to the
        // derivation must be made in both so that the two paths give equal results.
        pairSum12 = sumDigits(digit1, digit2);
        pairSum34 = sumDigits(digit3, digit4);
        pairSum56 = sumDigits(digit5, digit6);
        pairSum78 = sumDigits(digit7, digit8);

        // 计算level1
        level1 = sumDigits(pairSum12, pairSum34);


        // 计算level2
        level2 = sumDigits(pairSum56,pairSum78);

        // 计算核心数字
        coreNumber = sumDigits(level1, level2);

        // 计算level4
        level4 = sumDigits(level1, coreNumber);

        // 计算level5
        level5 = sumDigits(level2, coreNumber);

        // 计算level6
        level6 = sumDigits(level5, level4);

        // 计算sidesum1
        sideSum1 = sumDigits(pairSum34, level1);

        // 计算sidesum2
        sideSum2 = sumDigits(pairSum12, level1);

        // 计算destinynnumber
        destinyNumber = sumDigits(sideSum2, sideSum1);

        // 计算sidesum3
        sideSum3 = sumDigits(pairSum56, level2);

        // 计算sidesum4
        sideSum4 = sumDigits(pairSum78, level2);

        // 计算lifenumber
        lifeNumber = sumDigits(sideSum3, sideSum4);

        // 核验是否每一行出现，每个数字的数量出现情况
        String[] uniqueAll = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
        String[] uniqueCount = new String[7];
        uniqueCount[0] = coreNumber;
        uniqueCount[1] = pairSum12;
        uniqueCount[2] = pairSum78;
        uniqueCount[3] = level1;
        uniqueCount[4] = level2;
        uniqueCount[5] = pairSum34;
        uniqueCount[6] = pairSum56;

        String[] arr = uniqueCount;
        // 初始化现有数字集合和唯一数字集合
        String[] digitsT = new String[3];
        digitsT[0] = coreNumber;
        digitsT[1] = pairSum12;
        digitsT[2] = pairSum78;
        String[] digitsTwo = new String[4];
        digitsTwo[0] = level1;
        digitsTwo[1] = level2;
        digitsTwo[2] = pairSum34;
        digitsTwo[3] = pairSum56;
        
        // As in the Date constructor, missing digits come only from the seven upper-row values.
        for(String digit : uniqueAll) {
            if (!Arrays.asList(arr).contains(digit)) {
                missingDigits.add(digit);
            }
        }

        for(String digit : digitsT) {
            presentDigits.add(digit);
        }

        for (String digit : digitsT) {
            if(!Arrays.asList(digitsTwo).contains(digit) && Collections.frequency(Arrays.asList(digitsT),digit) == 1) {
                singleDigits.add(digit);
            }
        }
         // 遍历digits_two中的每个数字
        for (String number : digitsTwo) {
            // Same classification as in the Date constructor: a value repeated in digitsTwo or
            // shared with digitsT is present, and any other is single.
            if (Collections.frequency(Arrays.asList(digitsTwo), number) > 1) {
                presentDigits.add(number);
            } else if (Arrays.asList(digitsT).contains(number)) {
                presentDigits.add(number);
            } else {
                singleDigits.add(number);
            }
        }
        
    }


    
}
