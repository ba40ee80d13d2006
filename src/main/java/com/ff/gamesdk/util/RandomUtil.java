/*
 * Produces random values: getRandomKey draws 24 characters with SecureRandom from a fixed set of
 * letters, digits and symbols, and getRandomNum uses java.util.Random.
 */
package com.ff.gamesdk.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 随机数
 *
 */
public class RandomUtil {

    public static final int RANDOM_SIZE = 24;//随机数长度

    public static final String RANDOM_RULES = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm1234567890!@#$%^&*()";//随机数范围

    /**
     * 随机数
     */
    public static String getRandomKey(){
        StringBuffer key = new StringBuffer();
        Random random = new SecureRandom();
        int len = RANDOM_RULES.length();
        for(int i = 0;i<RANDOM_SIZE;i++){
            // nextInt(len) gives 0 to len-1, so substring(index, index+1) is always exactly one
            // valid character.
            int index = random.nextInt(len);//随机产生索引
            key.append(RANDOM_RULES.substring(index,index+1));
        }

        return key + "";
    }

    /**
     * Returns 0 to max-1. max must be positive, or nextInt throws IllegalArgumentException.
     */
    public static int getRandomNum(int max) {
        Random random = new Random();
        return random.nextInt(max);
    }
}
