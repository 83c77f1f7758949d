// Stand-in for the shop API (part of it): regions and battery models.
package stubserver;

import static stubserver.ShopServer.succ;

public class CatalogApi {
    static void register() {
        ShopServer.register("ectools.regions.get_regions", CatalogApi::getRegions);
        ShopServer.register("b2c.goods.get_car_goods", CatalogApi::getCarGoods);
    }

    /** The children of region_id, or the provinces without it; [] below a district. */
    static String getRegions(ShopRequest q) {
        return succ(ShopStore.filter(ShopStore.regions, "p_region_id", q.param("region_id")));
    }

    /** Every battery model. */
    static String getCarGoods(ShopRequest q) {
        return succ(ShopStore.goods);
    }
}
