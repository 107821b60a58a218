/*
 * Stand-in for the horoscope service that starts' StarsApi calls (served by LocalServer at GET /stars).
 * Makes the data for one sign and period from the request: a hash of sign + type + period seeds
 * the choice of scores, colours, numbers and sentences, so the same request gives the same answer
 * and another sign or day gives another. The JSON keys are the fields of the starts models
 * (TodayStars/TomorrowStars, WeekStars/NextWeekStars, MonthStars, YearStars).
 */
package com.quavatra.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class Horoscope {

    static final List<String> SIGNS = Arrays.asList(
            "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座");

    private static final String[] COLORS = {"红色", "橙色", "金色", "黄色", "绿色", "青色", "蓝色", "紫色", "粉色", "白色", "银色", "灰色"};
    private static final String[] STONES = {"石榴石", "紫水晶", "海蓝宝", "钻石", "祖母绿", "珍珠", "红宝石", "橄榄石", "蓝宝石", "碧玺", "黄水晶", "绿松石"};

    private static final String[] GENERAL = {
            "整体运势平稳，按部就班就能把事情做好。", "精力充沛，适合把拖了很久的计划推进一步。",
            "容易被琐事分心，列好清单会轻松不少。", "人际关系顺畅，多和身边的人交流会有收获。",
            "情绪起伏稍大，给自己留一点独处的时间。", "直觉敏锐，遇到选择时可以相信第一感觉。",
            "节奏偏快，注意劳逸结合，别把自己逼得太紧。", "有贵人相助，遇到难题不妨开口求助。"};
    private static final String[] HEALTH = {
            "作息规律是关键，睡前少看手机。", "肠胃稍弱，饮食宜清淡。", "适合做些舒展运动，放松肩颈。",
            "注意补充水分，少喝含糖饮料。", "换季时节注意保暖，预防感冒。", "精神状态不错，可以尝试新的运动。"};
    private static final String[] JOB = {
            "投递简历时突出自己的实际成果。", "面试前多了解对方公司，会更有底气。", "机会不少，但要挑真正适合自己的。",
            "先别急着跳槽，把手头技能练扎实。"};
    private static final String[] LOVE = {
            "单身者有机会在聚会中认识聊得来的人。", "有伴者多些耐心倾听，感情会更稳定。",
            "一次坦诚的沟通能化解之前的小误会。", "适合安排一次约会，给彼此一些新鲜感。", "别把工作情绪带回家里。"};
    private static final String[] MONEY = {
            "收入平稳，适合做一份详细的预算。", "有意外的小额进账，但别冲动消费。", "投资宜保守，不碰看不懂的项目。",
            "记账会帮你发现不少可以省下的开支。", "偏财运不错，但正财才是根本。"};
    private static final String[] WORK = {
            "效率较高，适合处理需要专注的任务。", "团队合作顺利，积极发言能得到认可。", "细节容易出错，提交前多检查一遍。",
            "会有新任务落到你身上，是展示能力的好机会。", "与上司沟通时先说结论，再讲过程。"};

    /**
     * @param sign one of SIGNS
     * @param type today, tomorrow, week, nextweek, month or year
     * @param date yyyy-MM-dd or yyyyMMdd; null or empty means the server's today
     */
    public static JSONObject generate(String sign, String type, String date) {
        if (sign == null || !SIGNS.contains(sign)) {
            throw new IllegalArgumentException("unknown consName: " + sign);
        }
        LocalDate day = parseDate(date);
        if (type == null) type = "";
        switch (type) {
            case "today":
                return day(sign, day);
            case "tomorrow":
                return day(sign, day.plusDays(1));
            case "week":
                return week(sign, day);
            case "nextweek":
                return week(sign, day.plusWeeks(1));
            case "month":
                return month(sign, day);
            case "year":
                return year(sign, day);
            default:
                throw new IllegalArgumentException("unknown type: " + type);
        }
    }

    private static LocalDate parseDate(String date) {
        if (date == null || date.isEmpty()) return LocalDate.now();
        try {
            return date.contains("-") ? LocalDate.parse(date) : LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad date: " + date);
        }
    }

    private static Random seeded(String sign, String type, String period) {
        try {
            byte[] d = MessageDigest.getInstance("MD5")
                    .digest((sign + "|" + type + "|" + period).getBytes(StandardCharsets.UTF_8));
            long seed = 0;
            for (int i = 0; i < 8; i++) seed = (seed << 8) | (d[i] & 0xFF);
            return new Random(seed);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String pick(Random r, String[] from) {
        return from[r.nextInt(from.length)];
    }

    /** Two different sentences of the pool. */
    private static String text(Random r, String[] from) {
        int a = r.nextInt(from.length);
        int b = (a + 1 + r.nextInt(from.length - 1)) % from.length;
        return from[a] + from[b];
    }

    private static String percent(Random r) {
        return (20 + 5 * r.nextInt(17)) + "%";
    }

    private static JSONObject base(String sign) {
        JSONObject o = new JSONObject(true);
        o.put("name", sign);
        // These success codes are fixed: bad input throws IllegalArgumentException, so no answer
        // ever carries an error code.
        o.put("resultcode", "200");
        o.put("error_code", 0);
        return o;
    }

    /** Today / tomorrow: scores "NN%", colour, number, matching sign, summary. */
    private static JSONObject day(String sign, LocalDate day) {
        Random r = seeded(sign, "day", day.toString());
        JSONObject o = base(sign);
        o.put("datetime", day.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")));
        o.put("date", Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE)));
        o.put("all", percent(r));
        o.put("color", pick(r, COLORS));
        o.put("health", percent(r));
        o.put("love", percent(r));
        o.put("money", percent(r));
        o.put("number", 1 + r.nextInt(9));
        String friend;
        do {
            friend = SIGNS.get(r.nextInt(SIGNS.size()));
        } while (friend.equals(sign));
        o.put("QFriend", friend);
        o.put("summary", text(r, GENERAL));
        o.put("work", percent(r));
        return o;
    }

    /** Week / next week: labelled texts ("健康：...") and the ISO week number. */
    private static JSONObject week(String sign, LocalDate day) {
        LocalDate monday = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        int weekth = day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        Random r = seeded(sign, "week", monday.toString());
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy年MM月dd日");
        JSONObject o = base(sign);
        o.put("date", monday.format(f) + "-" + monday.plusDays(6).format(f));
        o.put("weekth", weekth);
        o.put("health", "健康：" + text(r, HEALTH));
        o.put("job", "求职：" + text(r, JOB));
        o.put("love", "恋爱：" + text(r, LOVE));
        o.put("money", "财运：" + text(r, MONEY));
        o.put("work", "工作：" + text(r, WORK));
        return o;
    }

    private static JSONObject month(String sign, LocalDate day) {
        Random r = seeded(sign, "month", day.getYear() + "-" + day.getMonthValue());
        JSONObject o = base(sign);
        o.put("date", day.getYear() + "年" + day.getMonthValue() + "月");
        o.put("month", day.getMonthValue());
        o.put("all", text(r, GENERAL));
        o.put("health", text(r, HEALTH));
        o.put("love", text(r, LOVE));
        o.put("money", text(r, MONEY));
        o.put("work", text(r, WORK));
        return o;
    }

    /** Year: mima/career/love/health/finance are one-text arrays (read as "[\"...\"]"), luckeyStone a text. */
    private static JSONObject year(String sign, LocalDate day) {
        Random r = seeded(sign, "year", String.valueOf(day.getYear()));
        JSONObject o = base(sign);
        o.put("date", day.getYear() + "年");
        o.put("year", day.getYear());
        o.put("mima", one(text(r, GENERAL)));
        o.put("career", one(text(r, WORK)));
        o.put("love", one(text(r, LOVE)));
        o.put("health", one(text(r, HEALTH)));
        o.put("finance", one(text(r, MONEY)));
        o.put("luckeyStone", pick(r, STONES));
        return o;
    }

    private static JSONArray one(String s) {
        JSONArray a = new JSONArray();
        a.add(s);
        return a;
    }
}
