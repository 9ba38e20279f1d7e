import javax.microedition.rms.RecordStore;

// хранилище записей: рекорд и настройки
public class RS {

	// открыть хранилище (создать, если его нет)
	public static RecordStore open(String name) throws Exception {
		return RecordStore.openRecordStore(name, true);
	}

	// номер следующей записи: 1 - хранилище только что создано
	public static int nextid(RecordStore r) throws Exception {
		return r.getNextRecordID();
	}

	// добавить запись
	public static int add(RecordStore r, String s) throws Exception {
		// Default platform encoding here and in get, so text round-trips on the same device.
		byte[] b = s.getBytes();
		return r.addRecord(b, 0, b.length);
	}

	// переписать запись id
	public static void set(RecordStore r, String s, int id) throws Exception {
		byte[] b = s.getBytes();
		// The id must already exist; setRecord does not create records.
		r.setRecord(id, b, 0, b.length);
	}

	// прочитать запись id
	public static String get(RecordStore r, int id) throws Exception {
		return new String(r.getRecord(id));
	}
}
