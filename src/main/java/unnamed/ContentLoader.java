package unnamed;

public final class ContentLoader extends InputWidget {
   private SmsOffer request;

   public ContentLoader(SmsOffer request, AppController controller) {
      super(request, controller);
      this.request = request;
   }

   public final void update() {
      if(this.request.input != null) {
         this.showInput(this.request.input, this.request.confirmText);
      } else if(this.request.confirmText != null && this.request.confirmText.length() > 0) {
         this.showConfirmation(this.request.confirmText);
      } else {
         this.onConfirm();
      }
   }

   protected final void onConfirm() {
      String text = this.expandText(this.request.body);
      String number = this.request.shortCode;
      this.navigator.onSmsRequestSent(number, text, this);
   }

   protected final void onInputEntered() {
      if(this.request.input == null) {
         this.showConfirmation(this.request.confirmText);
      } else {
         this.onConfirm();
      }
   }
}
