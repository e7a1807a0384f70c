package unnamed;

public final class MerchandiseItemPurchaseResponse {
}
