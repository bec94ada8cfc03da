package com.norvolin.android.brainfitness.roulette;

import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;

public class WheelMath {
    // This is how much the wheel will spin after you hit "start"
    public static final Float spinDegrees = 1800f;

    /**
     * Sectors in degrees: [0,36) is 5, [36,144) is 1, [144,198) is 4 and [198,270) is 3; the rest
     * is 2. A negative angle keeps its sign under %, so it falls to 2.
     */
    public static int sectorOf(Float degrees) {
        // Reduce the rotation to whole degrees of a single turn
        float r = degrees % 360;
        // Truncation turns 35.9 into 35, which stays in sector 5.
        int deg = (int)r;

        // Which prize it got, depending on which color
        if (deg >= 0 && deg < 36) {
            return 5;
        } else if (deg >= 36 && deg < 144) {
            return 1;
        } else if (deg >= 144 && deg < 198) {
            return 4;
        } else if (deg >= 198 && deg < 270) {
            return 3;
        }
        return 2;
    }

    public static Float pickTargetAngle() {
        int angle = RandomUtil.randomExcluding(0, 359, borderAngles()); // Random angle from 0 to 359
        // 1800 is five full turns, so the final angle modulo 360 is the picked angle. For example,
        // 1800 + 37 lands in sector 1.
        Float finalMovement = spinDegrees + angle;
        return finalMovement; // Full spins plus the random angle
    }

    public static int prizeFor(Float angle) {
        int color = sectorOf(angle);

        // Prize depends on the sector the wheel stopped in
        int prize = 0;
        // Example: 1837 degrees gives sector 1 and 20 coins. Any other sector value would give 0,
        // but sectorOf returns only 1 to 5.
        if (color == 5) { prize = 100; }
        else if (color == 1) { prize = 20; }
        else if (color == 4) { prize = 80; }
        else if (color == 3) { prize = 50; }
        else if (color == 2) { prize = 30; }
        return prize;
    }

    public static ArrayList<Integer> borderAngles() {
        // Angles around the sector borders at 0, 36, 144, 198 and 270 degrees
        ArrayList<Integer> l = new ArrayList();
        // Each border is listed with the two whole degrees on either side of it.
        l.add(358);
        l.add(359);
        l.add(0);
        l.add(1);
        l.add(2);
        l.add(34);
        l.add(35);
        l.add(36);
        l.add(37);
        l.add(38);
        l.add(142);
        l.add(143);
        l.add(144);
        l.add(145);
        l.add(146);
        l.add(196);
        l.add(197);
        l.add(198);
        l.add(199);
        l.add(200);
        l.add(268);
        l.add(269);
        l.add(270);
        l.add(271);
        l.add(272);
        return l;
    }
}
