package pribevio.page.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.visualization.client.VisualizationUtils;
import com.google.gwt.visualization.client.visualizations.PieChart;
import com.google.visualization.standin.VisualizationStandIn;

import java.util.ArrayList;
import java.util.List;

import org.sonar.wsclient.services.Measure;
import org.sonar.wsclient.services.Resource;

/**
 * Example of pieChart (host page piechart.html), doing the part of the Sonar page that it plugs
 * into: it hands the measures of five classes and a threshold of 20 to the chart, which the
 * visualization loader runs once loaded.
 */
public class PieChartExample implements EntryPoint {

	private static RMeasure measure(String name, int value) {
		Resource resource = new Resource().setName(name).setKey("example:project:" + name);
		Measure measure = new Measure().setMetricKey("complexity").setValue((double) value);
		return new RMeasure(resource, measure);
	}

	public void onModuleLoad() {
		List<RMeasure> list = new ArrayList<RMeasure>();
		list.add(measure("Parser", 12));
		list.add(measure("Lexer", 18));
		list.add(measure("Report", 31));
		list.add(measure("Util", 6));
		list.add(measure("Config", 20));

		VerticalPanel panel = new VerticalPanel();
		RootPanel.get().add(panel);
		// Google's loader can't be reached here: the stand-in takes its place
		VisualizationStandIn.install();
		VisualizationUtils.loadVisualizationApi(new pieChart(panel, "Complexity by class", list, 20), PieChart.PACKAGE);
	}
}
