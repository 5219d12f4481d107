/*
 * Part of the SDK host stand-in (see Backend, "SDK host"): makes the health report of pulse/saveReport
 * from what the app sends: the pressures and pulse it reports ("bp" = "DP,SP", "hr") and the wave it
 * packs ("wf", the hex of the apwcjni stand-in's packet, whose format stubs/jni/apwcjni.c gives).
 * The wave's beats give the pulse rate variability; every item is graded against its normal range,
 * the models and categories take the worst grade of their items, and the score falls with each
 * grade. The shape is the SDK host's report as the app parses it (the app's upload of the stored
 * report expects the abbreviations, e.g. "PRV", only in the item list, so other texts use the names).
 */
package host;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PulseReport {

	/** abbreviate, name, unit, normal low, normal high, definition */
	private static final String[][] ITEMS = {
			{ "SBP", "收缩压", "mmHg", "90", "139", "心脏收缩时动脉内的最高压力。" },
			{ "DBP", "舒张压", "mmHg", "60", "89", "心脏舒张时动脉内的最低压力。" },
			{ "PP", "脉压差", "mmHg", "30", "60", "收缩压与舒张压之差，反映大动脉的弹性。" },
			{ "PR", "脉率", "次/分", "60", "100", "每分钟的脉搏次数。" },
			{ "PRV", "脉率变异性", "ms", "20", "100", "相邻脉搏间期的标准差，反映自主神经对心律的调节。" } };
	/** model (icon order: pulse rhythm, heart function, arterial function) and its items */
	private static final String[][] MODELS = { { "脉搏节律", "PR", "PRV" }, { "心脏功能", "PR", "PP" },
			{ "动脉功能", "SBP", "DBP", "PP" } };
	private static final String[][] CATEGORIES = { { "血压", "SBP", "DBP", "PP" }, { "脉搏", "PR", "PRV" } };
	private static final String[] LEVEL_TEXT = { "良好", "一般", "较差" };

	private PulseReport() {
	}

	/** The report's data; IllegalArgumentException when the sent values can't be read. */
	static Map<String, Object> make(String id, Map<String, String> form, Collection<Map<String, Object>> earlier) {
		Map<String, Object> result = Backend.GSON.fromJson(form.get("resultjson"), Map.class);
		String bp = String.valueOf(result.get("bp"));
		String[] pressures = bp.split(",");
		int diastolic = Integer.parseInt(pressures[0].trim());
		int systolic = Integer.parseInt(pressures[1].trim());
		int pulse = Integer.parseInt(String.valueOf(result.get("hr")).trim());
		double[] intervals = beatIntervals(String.valueOf(result.get("wf")));
		double mean = Arrays.stream(intervals).average().orElse(0);
		double prv = Math.sqrt(Arrays.stream(intervals).map(i -> (i - mean) * (i - mean)).average().orElse(0));
		double[] values = { systolic, diastolic, systolic - diastolic, pulse, Math.round(prv * 10) / 10.0 };
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		List<Map<String, Object>> items = new ArrayList<>();
		Map<String, Integer> grades = new LinkedHashMap<>();
		int score = 100;
		StringBuilder evaluate = new StringBuilder();
		StringBuilder feature = new StringBuilder();
		for (int i = 0; i < ITEMS.length; i++) {
			String[] it = ITEMS[i];
			int level = grade(values[i], Double.parseDouble(it[3]), Double.parseDouble(it[4]));
			grades.put(it[0], level);
			score -= 8 * Math.abs(level);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("itemId", i + 1);
			item.put("itemName", it[1]);
			item.put("abbreviate", it[0]);
			item.put("define", it[5]);
			item.put("healthLevel", level);
			item.put("rationalRange", it[3] + "-" + it[4]);
			item.put("unit", it[2]);
			item.put("testValue", values[i]);
			items.add(item);
			if (level != 0) {
				evaluate.append(evaluate.length() == 0 ? "" : "；").append(it[1]).append(level < 0 ? "偏低" : "偏高");
				feature.append(feature.length() == 0 ? "" : ",").append(it[1]);
			}
		}
		List<Map<String, Object>> models = new ArrayList<>();
		for (int m = 0; m < MODELS.length; m++) {
			int level = worst(grades, MODELS[m]);
			Map<String, Object> model = new LinkedHashMap<>();
			model.put("id", id + "-m" + (m + 1));
			model.put("modelId", m + 1);
			model.put("modelName", MODELS[m][0]);
			model.put("level", level);
			model.put("content", MODELS[m][0] + LEVEL_TEXT[level]);
			model.put("createDatetime", now);
			models.add(model);
		}
		List<Map<String, Object>> categories = new ArrayList<>();
		for (int c = 0; c < CATEGORIES.length; c++) {
			int level = worst(grades, CATEGORIES[c]);
			Map<String, Object> category = new LinkedHashMap<>();
			category.put("id", id + "-c" + (c + 1));
			category.put("name", CATEGORIES[c][0]);
			category.put("level", level);
			category.put("copywriter", CATEGORIES[c][0] + "状况" + LEVEL_TEXT[level]);
			category.put("define", CATEGORIES[c][0] + "类指标：" + names(CATEGORIES[c]));
			category.put("contentWriter", level == 0 ? "各项指标均在正常范围内。" : "部分指标超出正常范围，请注意观察。");
			category.put("createDatetime", now);
			categories.add(category);
		}
		Map<String, Object> writer = new LinkedHashMap<>();
		writer.put("id", id + "-e");
		writer.put("createDatetime", now);
		writer.put("healthEvaluate", evaluate.length() == 0 ? "各项指标均在正常范围内" : evaluate.toString());
		writer.put("healthSuggest", evaluate.length() == 0 ? "保持规律作息和适量运动，定期测量血压。"
				: "请减少盐的摄入、规律作息、适量运动，并持续监测血压；如多次测量仍异常，请及时就医。");

		score = Math.max(score, 40);
		int lower = 0;
		for (Map<String, Object> other : earlier) {
			lower += (Integer) other.get("score") < score ? 1 : 0;
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("id", id);
		data.put("memberId", form.get("memberId"));
		data.put("bloodPressure", diastolic + "," + systolic);
		data.put("pulse", pulse);
		data.put("score", score);
		data.put("memberRate", earlier.isEmpty() ? 100 : lower * 100 / earlier.size());
		data.put("createDatetime", now);
		data.put("measureDate", now);
		data.put("itemFeature", feature.toString());
		data.put("checkReportRefItemList", items);
		data.put("checkReportRefModelList", models);
		data.put("checkReportRefCategoryList", categories);
		data.put("checkReportEvaluateSuggestRefWriter", writer);
		return data;
	}

	/** -2 far below, -1 below, 0 within, 1 above, 2 far above the normal range. */
	private static int grade(double value, double low, double high) {
		if (value < low) {
			return value < low * 0.85 ? -2 : -1;
		}
		if (value > high) {
			return value > high * 1.15 ? 2 : 1;
		}
		return 0;
	}

	/** The names of the group's items. */
	private static String names(String[] group) {
		List<String> names = new ArrayList<>();
		for (String[] item : ITEMS) {
			if (Arrays.asList(group).contains(item[0])) {
				names.add(item[1]);
			}
		}
		return String.join("、", names);
	}

	private static int worst(Map<String, Integer> grades, String[] group) {
		int level = 0;
		for (int i = 1; i < group.length; i++) {
			level = Math.max(level, Math.abs(grades.get(group[i])));
		}
		return level;
	}

	/** The intervals (ms) between the beats of the packed wave. */
	private static double[] beatIntervals(String hex) {
		byte[] packet = new byte[hex.length() / 2];
		for (int i = 0; i < packet.length; i++) {
			packet[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		ByteBuffer in = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
		int sum = 0;
		for (int i = 0; i < packet.length - 1; i++) {
			sum += packet[i] & 0xFF;
		}
		if (packet.length < 30 || !new String(packet, 0, 4).equals("PWC1") || (byte) sum != packet[packet.length - 1]) {
			throw new IllegalArgumentException("not a wave packet");
		}
		in.position(4);
		for (int field = 0; field < 2; field++) { // member id, name
			int length = in.get() & 0xFF;
			in.position(in.position() + length);
		}
		in.position(in.position() + 12); // height, weight, age, sex, SP, DP, PR
		int rate = in.getShort() & 0xFFFF;
		in.get(); // sample bits
		short[] wave = new short[in.getInt()];
		in.asShortBuffer().get(wave);
		short[] sorted = wave.clone();
		Arrays.sort(sorted);
		double floor = sorted[wave.length / 2] + 0.25 * (sorted[wave.length - 1] - sorted[wave.length / 2]);
		int window = rate * 2 / 5;
		List<Integer> beats = new ArrayList<>();
		for (int i = 0; i < wave.length; i++) {
			boolean peak = wave[i] > floor;
			for (int j = Math.max(0, i - window); peak && j <= Math.min(wave.length - 1, i + window); j++) {
				peak = j == i || wave[j] < wave[i] || wave[j] == wave[i] && j > i;
			}
			if (peak) {
				beats.add(i);
			}
		}
		double[] intervals = new double[Math.max(0, beats.size() - 1)];
		for (int k = 0; k < intervals.length; k++) {
			intervals[k] = (beats.get(k + 1) - beats.get(k)) * 1000.0 / rate;
		}
		return intervals;
	}
}
