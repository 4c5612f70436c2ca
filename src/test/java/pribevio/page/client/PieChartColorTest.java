package pribevio.page.client;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.sonar.wsclient.services.Measure;
import org.sonar.wsclient.services.Resource;

/**
 * The colours of the pie's slices against the threshold. pieChart builds browser widgets in its
 * constructor, so the test makes one without it and sets the two fields that the colours read.
 */
public class PieChartColorTest {

	private static final String BLUE = "#99CCEE", YELLOW = "#FFFF00", RED = "#FF0000";

	private static String[] colors(int threshold, int... values) throws Exception {
		List<RMeasure> list = new ArrayList<RMeasure>();
		for (int v : values) {
			list.add(new RMeasure(new Resource().setName("C" + v), new Measure().setValue((double) v)));
		}
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Object chart = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, pieChart.class);
		set(chart, "list", list);
		set(chart, "threshold", threshold);
		Method getColor = pieChart.class.getDeclaredMethod("getColor", int.class);
		getColor.setAccessible(true);
		String[] colors = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			colors[i] = (String) getColor.invoke(chart, i);
		}
		return colors;
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field f = pieChart.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	public void slicesAreColouredByThreshold() throws Exception {
		// up to 75 % of the threshold blue, up to the threshold yellow, above it red
		String[] c = colors(20, 0, 15, 16, 20, 21, 100);
		assertEquals(BLUE, c[0]);
		assertEquals(BLUE, c[1]);
		assertEquals(YELLOW, c[2]);
		assertEquals(YELLOW, c[3]);
		assertEquals(RED, c[4]);
		assertEquals(RED, c[5]);
		// no threshold: all blue
		c = colors(0, 5, 500);
		assertEquals(BLUE, c[0]);
		assertEquals(BLUE, c[1]);
	}
}
