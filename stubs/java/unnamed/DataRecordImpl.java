/*
 * Library internal of transport-backend-cct (the generated value class of DataRecord, one log event),
 * written from DataRecord: holds what its builder sets; the start, end and duration times are required.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

final class DataRecordImpl extends DataRecord {
    private final Integer statusCode;
    private final long startTime;
    private final long endTime;
    private final Attachment attachment;
    private final byte[] bytes;
    private final String message;
    private final long duration;

    private DataRecordImpl(Integer statusCode, long startTime, long endTime, Attachment attachment, byte[] bytes,
                           String message, long duration) {
        this.statusCode = statusCode;
        this.startTime = startTime;
        this.endTime = endTime;
        this.attachment = attachment;
        this.bytes = bytes;
        this.message = message;
        this.duration = duration;
    }

    @Override public Integer getStatusCode() { return statusCode; }
    @Override public long getStartTime() { return startTime; }
    @Override public long getEndTime() { return endTime; }
    @Override public Attachment getAttachment() { return attachment; }
    @Override public byte[] getBytes() { return bytes; }
    @Override public String getMessage() { return message; }
    @Override public long getDuration() { return duration; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataRecord)) {
            return false;
        }
        DataRecord other = (DataRecord) o;
        byte[] otherBytes = other instanceof DataRecordImpl ? ((DataRecordImpl) other).bytes : other.getBytes();
        return Objects.equals(statusCode, other.getStatusCode()) && startTime == other.getStartTime()
                && endTime == other.getEndTime() && Objects.equals(attachment, other.getAttachment())
                && Arrays.equals(bytes, otherBytes) && Objects.equals(message, other.getMessage())
                && duration == other.getDuration();
    }

    @Override
    public int hashCode() {
        return Objects.hash(statusCode, startTime, endTime, attachment, Arrays.hashCode(bytes), message, duration);
    }

    @Override
    public String toString() {
        return "DataRecord{statusCode=" + statusCode + ", startTime=" + startTime + ", endTime=" + endTime
                + ", attachment=" + attachment + ", bytes=" + Arrays.toString(bytes) + ", message=" + message
                + ", duration=" + duration + "}";
    }

    static final class Builder extends DataRecord.Builder {
        private Integer statusCode;
        private Long startTime;
        private Long endTime;
        private Attachment attachment;
        private byte[] bytes;
        private String message;
        private Long duration;

        @Override public DataRecord.Builder setStatusCode(Integer statusCode) { this.statusCode = statusCode; return this; }
        @Override public DataRecord.Builder setStartTime(long startTime) { this.startTime = startTime; return this; }
        @Override public DataRecord.Builder setEndTime(long endTime) { this.endTime = endTime; return this; }
        @Override public DataRecord.Builder setAttachment(Attachment attachment) { this.attachment = attachment; return this; }
        @Override DataRecord.Builder setBytes(byte[] bytes) { this.bytes = bytes; return this; }
        @Override DataRecord.Builder setMessage(String message) { this.message = message; return this; }
        @Override public DataRecord.Builder setDuration(long duration) { this.duration = duration; return this; }

        @Override
        public DataRecord build() {
            String missing = "";
            if (startTime == null) {
                missing += " startTime";
            }
            if (endTime == null) {
                missing += " endTime";
            }
            if (duration == null) {
                missing += " duration";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new DataRecordImpl(statusCode, startTime, endTime, attachment, bytes, message, duration);
        }
    }
}
