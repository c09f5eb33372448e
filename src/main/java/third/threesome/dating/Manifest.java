package third.threesome.dating;

/** Permissions required by the app. */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "third.threesome.dating.permission.C2D_MESSAGE";
  }
}
