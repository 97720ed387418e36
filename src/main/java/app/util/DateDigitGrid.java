/*
 * Turns a date into a grid of 24 single-digit strings and classifies the digits 1 to 9 against it,
 * all inside the constructor. The day, month and four-digit year give eight digits. Pairs of them
 * are folded with addDigitsMod9 into sums A to D, which feed a tree of further sums E to J and two
 * side branches, K to M and N to P. The constructor then fills three sets from sums A to G, which
 * getFoundMarks and getHintMarks turn into nine-slot mark arrays, while getAllValues and
 * getSumTriples expose the grid for display. All fields are public and set once; nothing
 * recomputes them after a change.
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

public class DateDigitGrid {
  public String digit1;
  public String digit2;
  public String digit3;
  public String digit4;
  public String digit5;
  public String digit6;
  public String digit7;
  public String digit8;
  public String sumA;
  public String sumB;
  public String sumC;
  public String sumD;
  public String sumE;
  public String sumF;
  public String sumG;
  public String sumH;
  public String sumI;
  public String sumJ;
  public String sumK;
  public String sumL;
  public String sumM;
  public String sumN;
  public String sumP;
  public String sumO;
  /**
   * Digits placed exactly once. A unique digit may also be in presentDigits but never in
   * missingDigits. The getters return these same HashSet objects, not copies.
   */
  public Set<String> uniqueDigits = new HashSet<>();
  public Set<String> presentDigits = new HashSet<>();
  public Set<String> missingDigits = new HashSet<>();


  public DateDigitGrid(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
    String todayCon = sdf.format(date);
    // The fixed offsets take the two day digits, the two month digits, then the four year digits,
    // in that order.
    digit1 = todayCon.substring(0, 1);
    digit2 = todayCon.substring(1, 2);
    digit3 = todayCon.substring(2, 3);
    digit4 = todayCon.substring(3, 4);
    digit5 = todayCon.substring(4, 5);
    digit6 = todayCon.substring(5, 6);
    digit7 = todayCon.substring(6, 7);
    digit8 = todayCon.substring(7, 8);

    // Each sum combines two neighbouring digits: for example 2 and 7 give 9, 8 and 9 give 17 - 9 =
    // 8, and 0 and 0 give 5.
    sumA = addDigitsMod9(digit1, digit2);
    sumB = addDigitsMod9(digit3, digit4);
    sumC = addDigitsMod9(digit5, digit6);
    sumD = addDigitsMod9(digit7, digit8);
    // From here on every operand is an earlier sum, already between 1 and 9, so the zero case in
    // addDigitsMod9 cannot occur again. For example, sumA 3 and sumB 9 give sumE 12 - 9 = 3.
    sumE = addDigitsMod9(sumA, sumB); // sumA+sumB
    sumF = addDigitsMod9(sumC, sumD); // sumC+sumD
    sumG = addDigitsMod9(sumE, sumF); // sumE+sumF
    sumH = addDigitsMod9(sumE, sumG); // sumE+sumG
    sumI = addDigitsMod9(sumF, sumG); // sumF+sumG
    sumJ = addDigitsMod9(sumH, sumI); // sumH+sumI

    // K to M hang off A, B and E, and N to P hang off C, D and F. None of them take part in the
    // digit sets below.
    sumK = addDigitsMod9(sumB, sumE); // sumB+sumE
    sumL = addDigitsMod9(sumA, sumE);
    sumM = addDigitsMod9(sumL, sumK);
    sumN = addDigitsMod9(sumC, sumF);
    sumO = addDigitsMod9(sumD, sumF);
    sumP = addDigitsMod9(sumN, sumO);

    // 检查是否有未取到的数字（1.部分百位未取到数字；2.7组数字中未含有的数字）
    String[] threeOriginalGroup = {sumA, sumD, sumG};// 3组数字合到一起的情况有些百位数字未取到
    String[] fourOriginalGroup = {sumB, sumC, sumE, sumF};
    // Holds the seven sums A to G. Any digit 1 to 9 equal to none of them goes into missingDigits.
    String[] tenOriginalGroup = {sumA, sumB, sumC, sumD, sumE, sumF, sumG};
    String[] digits = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
    for (String digit : digits) {
      if (!Arrays.asList(tenOriginalGroup).contains(digit)) {
        missingDigits.add(digit);
      }
    }

    // 一次定位（3组定位两次以上）
    for (String digit : threeOriginalGroup) {
      // Every value of A, D and G counts as present. It is also unique when it is absent from B,
      // C, E and F and occurs once among A, D and G, so such a digit ends up in both sets.
      presentDigits.add(digit);
      if (!Arrays.asList(fourOriginalGroup).contains(digit)) {
        int frequency = Collections.frequency(Arrays.asList(threeOriginalGroup), digit);
        if (frequency == 1) {
          uniqueDigits.add(digit);
        }
      }
    }
    // 二次定位（4组定位两次以上）
    for (String digit : fourOriginalGroup) {
      // A value of B, C, E or F that repeats within that group, or also appears among A, D and G,
      // is present. One that occurs exactly once across all seven sums is added as unique only.
      int frequency = Collections.frequency(Arrays.asList(fourOriginalGroup), digit);
      if (frequency > 1) {
        presentDigits.add(digit);
      } else {
        boolean isContain = Arrays.asList(threeOriginalGroup).contains(digit);
        if (isContain) {
          presentDigits.add(digit);
        } else {
          uniqueDigits.add(digit);
        }
      }
    }

  }

  public String getSumO() {
    return sumO;
  }

  public String getSumN() {
    return sumN;
  }

  public String getSumK() {
    return sumK;
  }

  public String getSumL() {
    return sumL;
  }

  public String[] getFoundMarks() {
    String[] foundMarks = new String[9];
    for (int i = 0; i < 9; i++) {
      String digit = String.valueOf(i + 1);
      // Slot i stands for digit i + 1. A digit that is not present gets an empty string.
      if (getPresentDigits().contains(digit)) {
        foundMarks[i] = "\u221A";// 根号,表示找到
      } else {
        foundMarks[i] = "";
      }
    }
    return foundMarks;
  }

  public String[] getHintMarks() {
    String[] hintMarks = new String[9];
    for (int i = 0; i < 9; i++) {
      String digit = String.valueOf(i + 1);
      // Unique is tested first. Missing digits never equal any of sums A to G, so the two marks
      // cannot collide. A digit that is only present gets an empty string.
      if (getUniqueDigits().contains(digit)) {
        hintMarks[i] = "\u221A";// 根号,表示确定的数字
      } else if (getMissingDigits().contains(digit)) {
        hintMarks[i] = "0";
      } else {
        hintMarks[i] = "";
      }
    }
    return hintMarks;
  }

  public final String addDigitsMod9(String a, String b) {
    // Inputs must be decimal digit strings, since parseInt throws NumberFormatException otherwise.
    // For inputs 0 to 9 the sum is 0 to 18. Subtracting 9 once maps 10 to 18 onto 1 to 9, and the
    // only zero, from 0 + 0, becomes 5, so the result is always 1 to 9.
    int digitA = Integer.parseInt(a);
    int digitB = Integer.parseInt(b);
    int sum = digitA + digitB;
    if (sum > 9) {
      sum = sum - 9;
    }
    if (sum == 0) {
      sum = 5;
    }
    return String.valueOf(sum);
  }

  public String[] getAllValues() {
    // The order is digits 1 to 8 at indexes 0 to 7, sums A to J at 8 to 17, then M, P, O, N, K and
    // L at 18 to 23, filling all 24 slots.
    String[] single = new String[]{getDigit1(), getDigit2(), getDigit3(), getDigit4(), getDigit5(), getDigit6(), getDigit7(), getDigit8()};
    String[] sum = new String[]{getSumA(), getSumB(), getSumC(), getSumD(), getSumE(), getSumF(), getSumG(), getSumH(), getSumI(), getSumJ()};
    String[] sum9 = new String[]{getSumM(), getSumP(), getSumO(), getSumN(), getSumK(), getSumL()};
    String[] all = new String[24];
    System.arraycopy(single, 0, all, 0, single.length);
    System.arraycopy(sum, 0, all, single.length, sum.length);
    System.arraycopy(sum9, 0, all, single.length + sum.length, sum9.length);
    return all;
  }

  public List<String> getSumTriples() {
    // Each entry joins two operands and their sum into one three-character string. For example,
    // sumA 3, sumB 9 and sumE 3 give "393". The twelve entries cover every sum from E to P: the E
    // to G triangle, then the K to M, H to J and N to P lines.
    List<String> trible = new ArrayList<>();
    // 三角形
    trible.add(sumA + sumB + sumE);
    trible.add(sumC + sumD + sumF);
    trible.add(sumE + sumF + sumG);

    // 线形
    trible.add(sumB + sumE + sumK);
    trible.add(sumA + sumE + sumL);
    trible.add(sumL + sumK + sumM);

    trible.add(sumF + sumG + sumI);
    trible.add(sumE + sumG + sumH);
    trible.add(sumI + sumH + sumJ);

    trible.add(sumC + sumF + sumN);
    trible.add(sumD + sumF + sumO);
    trible.add(sumN + sumO + sumP);
    return trible;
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

  public String getSumA() {
    return sumA;
  }

  public String getSumB() {
    return sumB;
  }

  public String getSumC() {
    return sumC;
  }

  public String getSumD() {
    return sumD;
  }

  public String getSumE() {
    return sumE;
  }

  public String getSumF() {
    return sumF;
  }

  public Set<String> getPresentDigits() {
    return presentDigits;
  }

  public Set<String> getMissingDigits() {
    return missingDigits;
  }

  public String getSumG() {
    return sumG;
  }

  public String getSumH() {
    return sumH;
  }

  public Set<String> getUniqueDigits() {
    return uniqueDigits;
  }

  public String getSumI() {
    return sumI;
  }

  public String getSumJ() {
    return sumJ;
  }

  public String getSumM() {
    return sumM;
  }

  public String getSumP() {
    return sumP;
  }
}
