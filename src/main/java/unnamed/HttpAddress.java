/*
 * Describes an HTTP endpoint as a mutable host, a secure flag and a path. setHostPort builds the
 * host from a MetadataStub, turns secure off and leaves the path unchanged; a null stub changes
 * nothing. equals and hashCode cover all three fields, while toString prints only the scheme and
 * host, so two addresses that print the same can still differ by path.
 */
package unnamed;

public final class HttpAddress {
  public String host;
  public boolean secure;
  public String path;

  public void setHostPort(MetadataStub metadataStub) {
    if (metadataStub == null) {
      return;
    }
    // For example, a stub with name "api" and count 8080 gives the host "api:8080".
    this.host = metadataStub.getName() + ":" + metadataStub.getCount();
    this.secure = false;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || HttpAddress.class != object.getClass()) {
      return false;
    }
    HttpAddress hpa = (HttpAddress) object;
    if (this.secure != hpa.secure) {
      return false;
    } else if (!this.host.equals(hpa.host)) {
      return false;
    } else {
      return this.path.equals(hpa.path);
    }
  }

  @Override
  public int hashCode() {
    int result = this.host.hashCode();
    // Fields are combined in the order host, secure, path with multiplier 31, matching the fields
    // that equals compares.
    result = 31 * result + (this.secure ? 1 : 0);
    result = 31 * result + this.path.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "http" + (this.secure ? "s" : "") + "://" + this.host;
  }
}
