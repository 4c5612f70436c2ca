package pribevio.page.client;

import org.sonar.wsclient.services.Measure;
import org.sonar.wsclient.services.Resource;

/**
 * A measure with the resource it was taken on: one slice of the pie.
 */
public class RMeasure {

	private Resource resource;
	private Measure measure;

	public RMeasure(Resource resource, Measure measure) {
		this.resource = resource;
		this.measure = measure;
	}

	public Resource getResource() {
		return resource;
	}

	public Measure getMeasure() {
		return measure;
	}
}
