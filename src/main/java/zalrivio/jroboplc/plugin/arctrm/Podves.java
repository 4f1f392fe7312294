/*
 * Models one monitored hanging unit named device.num, with temperature sensors tagged PdvN.Ti and
 * a time tag PdvN.Time. The calls run in this order: construct, prepare, init to obtain the
 * database id, then update and save on each cycle.
 */
package zalrivio.jroboplc.plugin.arctrm;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import zalrivio.jroboplc.core.api.EnvironmentInst;
import zalrivio.jroboplc.core.tags.Ref;

public class Podves {

	int id;
	String name;
	String descr;
	
	final List<Sensor> sensors = new ArrayList<>();
	final Ref refTime;
	
	private Boolean dataValid;
	private boolean needSaveEvent;
	
	/**
	 * @param deviceName device name
	 * @param num podves number
	 */
	public Podves(String deviceName, int num, String descr, int sensorCount) {
		name = deviceName + '.' + num;
		this.descr = descr;
		
		for ( int i = 0; i < sensorCount; i++ ) {
			var tagname = String.format("Pdv%d.T%d", num, i);
			var sensor = new Sensor(deviceName, tagname);
			sensors.add(sensor);
		}
		
		refTime = EnvironmentInst.get().getRefFactory().createRef();
		refTime.init(deviceName, String.format("Pdv%d.Time", num));
	}
	
	public void prepare() {
		for ( var sensor : sensors ) {
			sensor.prepare();
		}
		refTime.prepare();
	}
	
	public void init(ArctrmDataService svc) throws SQLException {
		id = svc.syncPodves(name, descr);
	}

	public void update() {
		var newDataValid = checkTimeValid();
		// dataValid is null before the first update, so an event is flagged only when the state
		// changes from valid or unknown to invalid, not on every invalid cycle.
		if ( (dataValid == null || dataValid) && !newDataValid ) {
			needSaveEvent = true;
		}
		dataValid = newDataValid;
		
		if ( !newDataValid ) return;
		
		for ( var sensor : this.sensors ) {
			sensor.update();
		}
	}

	public void save(ArctrmDataService svc, LocalDateTime dt) throws SQLException {
		if ( needSaveEvent ) {
			svc.saveEvent(3, name);
			needSaveEvent = false;
		}
		
		// Temperatures are written only when the last update found valid data, and a null value
		// before any update counts as invalid.
		if ( !Boolean.TRUE.equals(dataValid) ) return;
		
		svc.saveTemper(dt, id, getSensorValues());
	}
	
	private List<Integer> getSensorValues() {
		var values = new ArrayList<Integer>(sensors.size());
		for ( var sensor : this.sensors ) {
			values.add(sensor.getValue());
		}
		return values;
	}
	
	/** Данные по датчикам считаются достоверными, если время записи
	 * данных находится в пределах от 0 в 600
	 */
	private boolean checkTimeValid() {
		if ( !refTime.linkIfNotValid() )
			return false;
		
		var time = refTime.getInt();
		// Bounds are inclusive, so 600 passes while 601 and -1 fail, and a time tag that cannot be
		// linked also fails.
		return time>= 0 && time <= 600;
	}
}
