package unnamed;

public final class ContentLoader extends InputWidget {
   private SmsOffer offer;

   public ContentLoader(SmsOffer offer, AppController controller) {
      super(offer, controller);
      this.offer = offer;
   }

   /**
    * Input is asked for first, then a confirmation if its text is non-empty; with neither, the SMS
    * is sent at once.
    */
   public final void update() {
      if(this.offer.input != null) {
         this.showInput(this.offer.input, this.offer.confirmText);
      } else if(this.offer.confirmText != null && this.offer.confirmText.length() > 0) {
         this.showConfirmation(this.offer.confirmText);
      } else {
         this.onConfirm();
      }
   }

   /**
    * Sends the expanded body to the offer's short code, passing this widget along.
    */
   protected final void onConfirm() {
      String text = this.expandText(this.offer.body);
      String number = this.offer.shortCode;
      this.navigator.onSmsRequestSent(number, text, this);
   }

   protected final void onInputEntered() {
      if(this.offer.input == null) {
         this.showConfirmation(this.offer.confirmText);
      } else {
         this.onConfirm();
      }
   }
}
