/*
 * Immutable value for one data record: an optional status code, start and end times, a duration,
 * an optional attachment, and a payload held either as a string or as bytes. Instances come only
 * from a Builder obtained through ofString or ofBytes, which fixes the payload kind. The caller
 * then sets the remaining fields through the public setters and calls build. The payload setters
 * are package-private, so code outside the package cannot switch a builder to the other payload
 * kind.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class DataRecord {
  /**
   * Gets status code.
   *
   * @return the status code
   */
  @Nullable
  public abstract Integer getStatusCode();

  /**
   * Gets start time.
   *
   * @return the start time
   */
  public abstract long getStartTime();

  /**
   * Gets end time.
   *
   * @return the end time
   */
  public abstract long getEndTime();

  /**
   * Gets attachment.
   *
   * @return the attachment
   */
  @Nullable
  public abstract Attachment getAttachment();

  /**
   * Get bytes.
   *
   * @return a byte array, or null
   */
  @Nullable
  public abstract byte[] getBytes();

  /**
   * Get message.
   *
   * @return a string, or null
   */
  @Nullable
  public abstract String getMessage();

  /**
   * Gets duration.
   *
   * @return the duration
   */
  public abstract long getDuration();

  /**
   * Instantiates a new Builder.
   *
   * @return the builder
   */
  private static Builder newBuilder() {
    // AutoValue_DataRecord is the generated implementation. This factory is private, so every
    // builder starts from ofString or ofBytes with exactly one payload set.
    return new DataRecordImpl.Builder();
  }

  /**
   * Instantiates a new Builder holding a string.
   *
   * @param message the data as a string
   * @return the builder
   */
  @NonNull
  public static Builder ofString(@NonNull String message) {
    // Only the message is set here; bytes stay unset unless setBytes is called from inside the
    // package.
    Builder builder = newBuilder();
    builder.setMessage(message);
    return builder;
  }

  /**
   * Instantiates a new Builder holding bytes.
   *
   * @param bytes the data as bytes
   * @return the builder
   */
  @NonNull
  public static Builder ofBytes(@NonNull byte[] bytes) {
    Builder builder = newBuilder();
    builder.setBytes(bytes);
    return builder;
  }

  /**
   * The Builder for {@link DataRecord}.
   */
  public abstract static class Builder {
    /**
     * Builds the data record.
     *
     * @return the data record
     */
    @NonNull
    public abstract DataRecord build();

    /**
     * Sets status code.
     *
     * @param statusCode the status code
     * @return the builder
     */
    @NonNull
    public abstract Builder setStatusCode(@Nullable Integer statusCode);

    /**
     * Sets start time.
     *
     * @param startTime the start time
     * @return the builder
     */
    @NonNull
    public abstract Builder setStartTime(long startTime);

    /**
     * Sets end time.
     *
     * @param endTime the end time
     * @return the builder
     */
    @NonNull
    public abstract Builder setEndTime(long endTime);

    /**
     * Sets attachment.
     *
     * @param attachment the attachment
     * @return the builder
     */
    @NonNull
    public abstract Builder setAttachment(@Nullable Attachment attachment);

    /**
     * Sets bytes.
     *
     * @param bytes the bytes
     * @return the builder
     */
    @NonNull
    abstract Builder setBytes(@Nullable byte[] bytes);

    /**
     * Sets message.
     *
     * @param message the message
     * @return the builder
     */
    @NonNull
    abstract Builder setMessage(@Nullable String message);

    /**
     * Sets duration.
     *
     * @param duration the duration
     * @return the builder
     */
    @NonNull
    public abstract Builder setDuration(long duration);
  }
}
