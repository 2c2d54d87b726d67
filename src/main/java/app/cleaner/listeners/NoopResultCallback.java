package app.cleaner.listeners;

public final class NoopResultCallback implements c.a.e.b_2 {
   /**
    * Stateless, so one shared instance serves every registration.
    */
   public static final NoopResultCallback INSTANCE = new NoopResultCallback();

   @Override
   public final void a(Object result) {
      // The activity result is ignored.
   }
}
