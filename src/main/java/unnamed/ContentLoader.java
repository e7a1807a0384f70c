package unnamed;

public final class ContentLoader extends InputWidget {
   private SmsOffer request;

   public ContentLoader(SmsOffer request, AppController controller) {
      super(request, controller);
      this.request = request;
   }

   public final void update() {
      if(this.request.prompt != null) {
         this.showInput(this.request.prompt, this.request.message);
      } else if(this.request.message != null && this.request.message.length() > 0) {
         this.showConfirmation(this.request.message);
      } else {
         this.onConfirm();
      }
   }

   protected final void onConfirm() {
      String text = this.expandText(this.request.confirmTag);
      String number = this.request.number;
      this.navigator.onSmsRequestSent(number, text, this);
   }

   protected final void onZipcodeEntered() {
      if(this.request.prompt == null) {
         this.showConfirmation(this.request.message);
      } else {
         this.onConfirm();
      }
   }
}
