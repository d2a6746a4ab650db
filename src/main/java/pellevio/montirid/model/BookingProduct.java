/*
 * Parses a bookable product and everything nested under it. Articles, brands and parts receive
 * this product's id and a back-reference. Addons and variants are themselves full products, parsed
 * recursively by the one-argument constructor, and addons are also sorted into mandatory and
 * optional lists by their mandatory flag. BookingProductCategory uses the two-argument
 * constructor, which records the category id, while addons and variants use the one-argument one.
 * The getters hand out the internal lists.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class BookingProduct extends GsonObject {
    /**
     * Weak so a product does not keep its category alive. It is set through setProductCategory by
     * BookingProductCategory.addProduct and stays null for addons and variants, which are never
     * added to a category.
     */
    private WeakReference<BookingProductCategory> productCategory;

    @Expose
    public Integer productCategoryId;

    @Expose
    public Integer id;

    @Expose
    public String name;

    @Expose
    public String icon;

    @Expose
    public String cover;

    @Expose
    public String shortDescription;

    @Expose
    public String description;

    /**
     * The four prices come from keys p, lp, awp and nawp; only p is read with the one-argument
     * form.
     */
    @Expose
    public Long price;

    @Expose
    public Long listPrice;

    @Expose
    public Long authorizedPrice;

    @Expose
    public Long nonAuthorizedPrice;

    /**
     * Read as a double from key pq.
     */
    @Expose
    public Double partQuantity;

    @Expose
    public BookingPartGroup partGroup;

    /**
     * The timing fields come from keys estd, bt, oh, ch, loh and lobt, all read with the false
     * form.
     */
    @Expose
    public Long estimatedDuration;

    @Expose
    public Long bufferTime;

    @Expose
    public Long openHour;

    @Expose
    public Long closedHour;

    @Expose
    public Long lastOrderHour;

    @Expose
    public Long lateOrderBufferTime;

    /**
     * These flags come from keys hidden, sized, tiered, mandatory, recommended, nocar and
     * disabled. They are boxed Booleans, so code that tests one directly must handle null, as the
     * addon sorting does.
     */
    @Expose
    public Boolean isHidden;

    @Expose
    public Boolean isMultisized;

    @Expose
    public Boolean isTiered;

    @Expose
    public Boolean isMandatory;

    @Expose
    public Boolean isRecommended;

    @Expose
    public Boolean requiredCarToBeSelected;

    @Expose
    public Boolean notEnabledForThisCar;

    @Expose
    public Integer seqNo;

    /**
     * Nested collections, filled only by the constructors through the add methods; addons and
     * variants hold full BookingProduct objects with no category link.
     */
    @Expose
    private ArrayList<BookingProductArticle> articles = new ArrayList<>();

    @Expose
    private ArrayList<BookingBrand> brands = new ArrayList<>();

    @Expose
    private ArrayList<BookingPart> parts = new ArrayList<>();

    @Expose
    private ArrayList<BookingProduct> addons = new ArrayList<>();

    @Expose
    private ArrayList<BookingProduct> variants = new ArrayList<>();

    private ArrayList<BookingProduct> mandatoryAddons = new ArrayList<>();

    private ArrayList<BookingProduct> optionalAddons = new ArrayList<>();

    @Expose
    public Boolean hasQuantity;

    @Expose
    public Boolean needsQuotation;

    /**
     * Used for products listed in a category. Reads the same keys in the same order as the
     * one-argument constructor, but sets productCategoryId and does not read needsQuotation, so
     * that field stays null.
     */
    public BookingProduct(int productCategoryId, JSON json) throws JSONException, IncompleteException, ParseException {
        this.productCategoryId = productCategoryId;
        this.id = json.getInt("id");
        this.name = json.getString("name");
        this.icon = json.getString("icon", false);
        this.cover = json.getString("cover", false);
        this.shortDescription = json.getString("sd", false);
        this.description = json.getString("d", false);
        this.price = json.getLong("p");
        this.listPrice = json.getLong("lp", false);
        this.authorizedPrice = json.getLong("awp", false);
        this.nonAuthorizedPrice = json.getLong("nawp", false);
        this.partQuantity = json.getDouble("pq", false);
        // pg is looked up twice: the false form only decides whether to build the
        // BookingPartGroup, and the constructor call fetches it again.
        if (json.getJSON("pg", false) != null) {
            this.partGroup = new BookingPartGroup(json.getJSON("pg"));
        }
        this.estimatedDuration = json.getLong("estd", false);
        this.bufferTime = json.getLong("bt", false);
        this.openHour = json.getLong("oh", false);
        this.closedHour = json.getLong("ch", false);
        this.lastOrderHour = json.getLong("loh", false);
        this.lateOrderBufferTime = json.getLong("lobt", false);
        this.isHidden = json.getBoolean("hidden", false);
        this.isMultisized = json.getBoolean("sized", false);
        this.isTiered = json.getBoolean("tiered", false);
        this.isMandatory = json.getBoolean("mandatory", false);
        this.isRecommended = json.getBoolean("recommended", false);
        this.requiredCarToBeSelected = json.getBoolean("nocar", false);
        this.notEnabledForThisCar = json.getBoolean("disabled", false);
        this.seqNo = json.getInt("seqNo", false);

        // Each optional array follows the same pattern: the false-form lookup decides whether to
        // loop, and the loop re-fetches the array with the one-argument form. Articles, brands and
        // parts are built with this.id as their productId.
        JSON jsonArticles[] = json.getArray("articles", false);
        if (null != jsonArticles) {
            for (JSON jsonArticle : json.getArray("articles")) {
                BookingProductArticle article = new BookingProductArticle(this.id, jsonArticle);
                this.addArticle(article);
            }
        }

        JSON jsonBrands[] = json.getArray("brands", false);
        if (null != jsonBrands) {
            for (JSON jsonBrand : json.getArray("brands")) {
                BookingBrand brand = new BookingBrand(this.id, jsonBrand);
                this.addBrand(brand);
            }
        }

        JSON jsonParts[] = json.getArray("parts", false);
        if (null != jsonParts) {
            for (JSON jsonPart : json.getArray("parts")) {
                BookingPart part = new BookingPart(this.id, jsonPart);
                this.addPart(part);
            }
        }

        JSON jsonAddons[] = json.getArray("addons", false);
        if (null != jsonAddons) {
            for (JSON jsonAddon : json.getArray("addons")) {
                try {
                    // Addons use the one-argument constructor, so each addon parses its own nested
                    // addons and variants the same way.
                    BookingProduct additionalService = new BookingProduct(jsonAddon);
                    this.addAddon(additionalService);
                    try {
                        // Every addon goes into addons. In addition, one whose id is not 10 goes
                        // into the mandatory or optional list according to its mandatory flag,
                        // while id 10 goes into neither. For example, an addon with id 12 and
                        // mandatory true lands in addons and mandatoryAddons.
                        if (additionalService.id != 10) {
                            if (additionalService.isMandatory) {
                                this.addMandatoryAddon(additionalService);
                            } else {
                                this.addOptionalAddon(additionalService);
                            }
                        }
                    } catch (NullPointerException e) {
                        this.addOptionalAddon(additionalService);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        JSON jsonVariants[] = json.getArray("variants", false);
        if (null != jsonVariants) {
            for (JSON jsonVariant : json.getArray("variants")) {
                try {
                    // Variants are stored as parsed, with no mandatory or optional sorting; a
                    // ParseException skips only that variant.
                    BookingProduct additionalService = new BookingProduct(jsonVariant);
                    this.addVariant(additionalService);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        hasQuantity = json.getBoolean("hasQuantity", false);
    }

    /**
     * Used for addons and variants, which have no category, so productCategoryId stays null. It
     * reads needsQuotation, which the category constructor does not, and otherwise parses the same
     * keys and nested arrays.
     */
    public BookingProduct(JSON json) throws JSONException, IncompleteException, ParseException {
        this.id = json.getInt("id");
        this.name = json.getString("name");
        this.icon = json.getString("icon", false);
        this.cover = json.getString("cover", false);
        this.shortDescription = json.getString("sd", false);
        this.description = json.getString("d", false);
        this.price = json.getLong("p");
        this.listPrice = json.getLong("lp", false);
        this.authorizedPrice = json.getLong("awp", false);
        this.nonAuthorizedPrice = json.getLong("nawp", false);
        this.partQuantity = json.getDouble("pq", false);
        if (json.getJSON("pg", false) != null) {
            this.partGroup = new BookingPartGroup(json.getJSON("pg"));
        }
        this.estimatedDuration = json.getLong("estd", false);
        this.bufferTime = json.getLong("bt", false);
        this.openHour = json.getLong("oh", false);
        this.closedHour = json.getLong("ch", false);
        this.lastOrderHour = json.getLong("loh", false);
        this.lateOrderBufferTime = json.getLong("lobt", false);
        this.isHidden = json.getBoolean("hidden", false);
        this.isMultisized = json.getBoolean("sized", false);
        this.isTiered = json.getBoolean("tiered", false);
        this.isMandatory = json.getBoolean("mandatory", false);
        this.isRecommended = json.getBoolean("recommended", false);
        this.requiredCarToBeSelected = json.getBoolean("nocar", false);
        this.notEnabledForThisCar = json.getBoolean("disabled", false);
        this.needsQuotation = json.getBoolean("needsQuotation", false);
        this.seqNo = json.getInt("seqNo", false);

        JSON jsonArticles[] = json.getArray("articles", false);
        if (null != jsonArticles) {
            for (JSON jsonArticle : json.getArray("articles")) {
                BookingProductArticle article = new BookingProductArticle(this.id, jsonArticle);
                this.addArticle(article);
            }
        }

        JSON jsonBrands[] = json.getArray("brands", false);
        if (null != jsonBrands) {
            for (JSON jsonBrand : json.getArray("brands")) {
                BookingBrand brand = new BookingBrand(this.id, jsonBrand);
                this.addBrand(brand);
            }
        }

        JSON jsonParts[] = json.getArray("parts", false);
        if (null != jsonParts) {
            for (JSON jsonPart : json.getArray("parts")) {
                BookingPart part = new BookingPart(this.id, jsonPart);
                this.addPart(part);
            }
        }

        JSON jsonAddons[] = json.getArray("addons", false);
        if (null != jsonAddons) {
            for (JSON jsonAddon : json.getArray("addons")) {
                try {
                    BookingProduct additionalService = new BookingProduct(jsonAddon);
                    this.addAddon(additionalService);
                    try {
                        // Same sorting as in the category constructor: an addon with id 10 stays
                        // out of both derived lists.
                        if (additionalService.id != 10) {
                            if (additionalService.isMandatory) {
                                this.addMandatoryAddon(additionalService);
                            } else {
                                this.addOptionalAddon(additionalService);
                            }
                        }
                    } catch (NullPointerException e) {
                        this.addOptionalAddon(additionalService);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        JSON jsonVariants[] = json.getArray("variants", false);
        if (null != jsonVariants) {
            for (JSON jsonVariant : json.getArray("variants")) {
                try {
                    BookingProduct additionalService = new BookingProduct(jsonVariant);
                    this.addVariant(additionalService);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        this.hasQuantity = json.getBoolean("hasQuantity", false);
    }

    public void setProductCategory(BookingProductCategory productCategory) {
        this.productCategory = new WeakReference<>(productCategory);
    }

    /**
     * Each getter returns the live internal list, so callers that modify it change this product.
     */
    public ArrayList<BookingBrand> getBookingBrands() {
        return this.brands;
    }

    public ArrayList<BookingPart> getBookingParts() {
        return this.parts;
    }

    public ArrayList<BookingProduct> getBookingAddons() {
        return this.addons;
    }

    /**
     * Filled only while parsing; calling addAddon by itself does not touch the mandatory or
     * optional lists, so an addon added later leaves them unchanged.
     */
    public ArrayList<BookingProduct> getBookingMandatoryAddons() {
        return this.mandatoryAddons;
    }

    public ArrayList<BookingProduct> getBookingOptionalAddons() {
        return this.optionalAddons;
    }

    /**
     * Adding an article, brand or part also points it back at this product; addons and variants
     * get no back-reference.
     */
    public void addArticle(BookingProductArticle article) {
        this.articles.add(article);
        article.setProduct(this);
    }

    public void addBrand(BookingBrand brand) {
        this.brands.add(brand);
        brand.setProduct(this);
    }

    public void addPart(BookingPart part) {
        this.parts.add(part);
        part.setProduct(this);
    }

    public void addAddon(BookingProduct addon) {
        this.addons.add(addon);
    }

    public void addVariant(BookingProduct variant) {
        this.variants.add(variant);
    }

    public void addMandatoryAddon(BookingProduct addon) {
        this.mandatoryAddons.add(addon);
    }

    public void addOptionalAddon(BookingProduct addon) {
        this.optionalAddons.add(addon);
    }
}
