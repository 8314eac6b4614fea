/*
 * Fields live in a TreeMap, so toString always lists them by ascending key after the creation time
 * in milliseconds.
 */
package ralraro.report;

import java.util.TreeMap;

/**
 * One statistics record: numbered fields (9 server/time, 10 command, 11 code, 12 cost and so on, as
 * the reporters fill them).
 */
public class ReportEvent {

    final TreeMap<Integer, Object> fields = new TreeMap<Integer, Object>();
    final long createTime = System.currentTimeMillis();

    public ReportEvent put(int key, Object value) {
        fields.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        // For example, fields 11 and 10 give "<time>|10=cmd|11=0"; a repeated key keeps only its
        // last value.
        StringBuilder sb = new StringBuilder().append(createTime);
        for (java.util.Map.Entry<Integer, Object> e : fields.entrySet()) {
            sb.append('|').append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
