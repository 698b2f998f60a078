/*
 * Sorts a contact's descriptive text into one relationship category by matching its tokens against
 * fixed word tables. Text is trimmed, lower-cased and split into tokens. find then tries the
 * two-word phrase tables group by group in a fixed order, and the first group with any hit has its
 * phrases removed and becomes the fallback category. The remaining tokens are looked up in the
 * single-word sets in priority order, and the result is whichever ranks higher of the single-word
 * hit and the fallback. Priority is the enum's declaration order, earliest first, so reordering
 * the constants changes results everywhere; the tables are static, built once at class load and
 * never modified.
 */
package me.ralverex.ralverex.features.sms_invite.model.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.ralverex.ralverex.features.sms_invite.model.Contacts;

/**
 * Holds only static tables and static methods and is declared abstract, so callers use it without
 * an instance.
 */
public abstract class ContactTextCategoryUtils {
    /**
     * Declaration order doubles as priority: a lower ordinal wins in getHigherPriorityCategory, so
     * Love outranks every other constant and None, ranking last, acts as the no-match result and
     * the neutral fallback.
     */
    public enum ContactTextCategory {
        Love,
        ClosestRelatives,
        BestFriends,
        Friends,
        OtherRelatives,
        Work,
        None;
        /**
         * Orders categories by ordinal, so the result is negative when category1 has the higher
         * priority; for example compare(Love, Work) is negative and compare(None, Friends) is
         * positive.
         */
        public static int compare(ContactTextCategory category1, ContactTextCategory category2){
            return Integer.compare(category1.ordinal(), category2.ordinal());
        }
    }
    /**
     * Single words that mark a romantic or partner contact. Matching is exact against lower-case
     * tokens, so every inflection has to be listed separately. Words also present in a later list,
     * such as wife, husband and spouse, resolve to Love because this set is checked first in
     * findOneWord.
     */
    private static final String[] love = new String[]{
            "boyfriend", "boyfriends",
            "bf", "bfs",
            "girlfriend", "girlfriends",
            "gf", "gfs",
            "boyf", "boyfs",
            "girlf", "girlfs",
            "boo", "boos",
            "bo", "bos",
            "bun", "buns",
            "woman", "womans", "women", "womens",
            "inamorata",
            "inamorato", "inamoratos",
            "querida", "queridas",
            "lady", "ladies",
            "puss", "pusses","pussy","pussies",
            "chick", "chicks",
            "chica", "chicas",
            "chicka", "chickas",
            "chiquita", "chiquitas",
            "gal", "gals",
            "ladylove", "ladyloves",
            "swain", "swains",
            "fan", "fans",
            "fanatic", "fanatics",
            "admirer", "admirers",
            "aficionado", "aficionados",
            "addict", "addicts",
            "feen", "feens",
            "fiend", "fiends",
            "adorer", "adorers",
            "suitor", "suitors",
            "wooer", "wooers",
            "worshipper", "worshippers",
            "lover", "lovers",
            "leman", "lemans",
            "truelove", "truelover",
            "idolater", "idolaters",
            "beau", "beaus",
            "follower", "followers",
            "date", "dates",
            "dating", "datings",
            "cavalier", "cavaliers",
            "valentine", "valentines",
            "escort", "escorts",
            "amour", "amours",
            "paramour", "paramours",
            "significant",
            "mistress", "mistresses",
            "gigolo", "gigolos",
            "fiance", "fiances",
            "fiancee", "fiancees",
            "betrothed",
            "betrothal", "betrothals",
            "steady", "steadies",
            "bride", "brides",
            "wife", "wifes", "wives",
            "squaw", "squawes",
            "missis", "missus",
            "groom", "grooms", "bridegrooms",
            "husband", "husbands",
            "hubby", "hubbies",
            "spouse", "spouses",
            "consort", "consorts",
            "lord", "lords","god","gods",
            "bedfellow", "bedfellows",
            "femme", "femmes",
            "ringed",
            "affianced",
            "affiance", "affiances", "affiancing",
            "plighted",
            "plight", "plights","plighting",
            "engagement", "engagements",
            "espousal", "espousals",
            "courtship", "courtships",
            "yokefellow", "yokefellows",
            "marriage", "marriages",
            "wooing", "wooings",
            // general terms of endearment
            "flirt", "flirts","flirting","flirtings","flirtation","flirtations",
            "babe", "baby", "babies", "babie", "babes",
            "babygirl", "babygirls",
            "bby", "bbys",
            "bbygrl",
            "bae", "baes",
            "doll", "dolls",
            "poppet", "poppets",
            "idol", "idols",
            "hero", "heros",
            "heroine", "heroines",
            "flame", "flames", "flamed",
            "hottie", "hotty", "hotties",
            "breezy", "breezies",
            "heina", "heinas",
            "loml", "lomls",
            "lovebird", "lovebirds",
            "pookie", "pookies",
            "habib", "habibs","habiba","habibas","habiby",
            "pimpette", "pimpettes",
            "bbw", "bbws",
            "biscuit", "biscuits",
            "blaze", "blazes", "blazed",
            "buffting", "bufftings",
            "cougar", "cougars",
            "milf", "milfs",
            "dime", "dimes",
            "dreamboat", "dreamboats",
            "candy", "candies",
            "fox", "foxes",
            "himbo", "himbos",
            "karena", "karenas",
            "lolita", "lolitas",
            "looker", "lookers",
            "mami", "mamis",
            "muffin", "muffins",
            "monet", "monets",
            "nosh", "noshes",
            "rasp", "rasps",
            "scud", "scuds",
            "sexface", "sexfaces",
            "sizzler", "sizzlers",
            "snack", "snacks", "snacky",
            "stunner", "stunners",
            "talent", "talents",
            "totty", "totties",
            "twinkie", "twinkies",
            "vamp", "vamps",
            "whooty", "whooties",
            // abbrevs
            "crush", "crushing", "crushes", "crushed",
            "gant", "gants",
            "loml", "lomls",
            "ldr", "ldrs",
            "ltr", "ltrs",
            "mack", "macks",
            "pua", "puas", // pick up artist
            "shawty", "shawties", "shorty", "shortie", "shorties",
            // adjectives / descriptive words
            "darling",
            "sweet","sweets",
            "sweetheart", "sweethearts",
            "heart", "hearts",
            "sweetie", "sweeties",
            "sweating",
            "sugar", "sugars",
            "precious",
            "love", "loves","loved",
            "lovely",
            "lovable",
            "beloved",
            "honey", "honeys", "hunny","hunnies",
            "hon","hons",
            "cherished",
            "treasure", "treasures", "treasured",
            "adoration", "adorations", "adored",
            "adorable", "adorbs", "adorb",
            "angel", "angels",
            "angelic",
            "gallant", "gallants",
            "initimate", "initimates",
            "sex", "sexi", "sexes",
            "sexual",
            "sexy",
            "attraction", "attractions",
            "attractive",
            "charming",
            "cute", "cutie", "cutey", "cutes", "cuties", "cutest",
            "coot", "coots",
            "pretty",
            "idolization", "idolizations", "idolized",
            "lionized",
            "passion", "passions", "passioned",
            "heart", "hearts",
            "lust", "lusts", "lustful",
            "doting",
            "fervor", "fervores", "fervour", "fervours",
            "yearning", "yearnings",
            "longing", "longings",
            // in relation to a love
            "boyfriended", "girlfriended",
            // modern terms
            "hot", "hots",
            "fancy","fancies",
            "kiffing", // "to like"
    };
    /**
     * Two-token phrases for Love; each inner array must match consecutive tokens exactly and in
     * order. This table is tried before every other phrase table, so a hit here fixes Love as the
     * fallback and no later phrase table is consulted.
     */
    private static final String[][] loveFewWords = new String[][]{
        new String[]{"knock","out"},
        new String[]{"knock","outs"},
        new String[]{"slam","piece"},
        new String[]{"slam","pieces"},
        new String[]{"snow","bunny"},
        new String[]{"snow","bunnies"},
    };
    /**
     * Lookup set copied from love, in which repeated entries collapse into one member. It must
     * stay below the array it copies, since static fields initialize in textual order and the
     * array would otherwise still be null here.
     */
    private static final Set loveSet = new HashSet<>(Arrays.asList(love));
    /**
     * Parents, children, siblings, spouses and immediate-family words, checked second: they lose
     * to Love on shared words but beat every friend, extended-family and work word found in the
     * same text.
     */
    private static final String[] closestRelatives = new String[]{"mother", "mothers",
            "mom", "moms",
            "mum", "mums",
            "mam", "mams",
            "mama", "mamas",
            "mamma", "mammas",
            "mummy", "mummies",
            "mammy", "mammies",
            "mommy", "mommies",
            "mumsy", "mumsies",
            "ma",
            "mamadukes",
            "momma", "mommas",
            "father", "fathers",
            "dad", "dads",
            "daddy", "daddies",
            "dada", "dadas",
            "papa", "papas",
            "pa",
            "pop", "pops",
            "poppa", "poppas",
            "papi", "papies",
            "wife", "wifes",
            "husband", "husbands",
            "spouse", "spouses",
            "child", "childs", "children",
            "schoolboy", "schoolboys",
            "schoolgirl", "schoolgirls",
            "adolescent", "adolescents",
            "teenager", "teenagers",
            "teen", "teens",
            "youth", "youths",
            "youngster", "youngsters",
            "young",
            "juvenile", "juveniles",
            "junior", "juniors",
            "younger", "youngers",
            "stripling", "striplings",
            "kid", "kids",
            "kiddie", "kiddies",
            "kiddiewink", "kiddiewinks",
            "kiddy",
            "offspring", "offsprings",
            "nipper", "nippers",
            "daughter", "daughters",
            "son", "sons",
            "sonny", "sonnies",
            "sister", "sisters",
            "sis",
            "sissy", "sissies",
            "sista", "sistas",
            "brother", "brothers",
            "sibling", "siblings",
            "bruv", "bruvs",
            "bruddah", "bruddahs",
            "parent", "parents",
            "begetter", "begetters",
            "stepfather", "stepfathers",
            "stepmother", "stepmothers",
            "stepparent", "stepparents",
            "stepdude", "stepdudes",
            "stepdad", "stepdads",
            "family", "families",
            "fam", "fams",
    };
    /**
     * Lookup set for closestRelatives, kept below its array for static initialization order.
     */
    private static final Set closestRelativesSet = new HashSet<>(Arrays.asList(closestRelatives));
    /**
     * Words for close friends and terms of esteem, checked third after the romantic and
     * immediate-family lists.
     */
    private static final String[] bestFriend = new String[]{"dear", "dears",
            "dearest",
            "dearie", "dearies",
            "deary",
            "best", "bests",
            "better", "betters",
            "bestie", "besties",
            "bff", "bffs",
            "bffe", "bffes",
            "bffies",
            "boon", "boons",
            "bosom", "bosoms",
            "close",
            "alterego", "alteregos",
            "secondself", "secondselfs",
            "confidante", "confidantes",
            "confidant",
            "soulmate", "soulmates",
            "familiar", "familiares",
            "familiarity", "familiarities",
            "chum", "chums",
            "spar", "spars",
            "crony", "cronies",
            "mainman", "mainmans",
            "bezzie", "bezzies", "bezzy", "bezzis", // best friend
            "favourite", "favourites", "favourities",
            "favorite", "favorites", "favorities",
            "valued",
            "prized",
            "worship", "worships", "worshipped",
            "worshipful",
            "venerated",
            "venerable",
            "revered",
            "admired",
            "esteemed",
            "respected",
            "reputable",
            "honourable", "honored", "honoured",
            "deserved",
            "devotion",
            "devoted",
            "ardour", "ardor",
            "desire", "desires", "desired",
            "fondness",
            "bromance", "bromances",
            // modern terms
            "chino", "chinos",
            "cuz", "cuzes", // American slang term for "cousin"
            "cornbread", "cornbreads",
            "duke", "dukes",
            "dunscout", "dunscouts",
            "goombah", "goombahs",
            "homey",
            "peach", "peaches",
            "thick", "thicks",
            "wingman", "wingmen", "wingmans",
            "ace","aces",
    };
    /**
     * Spaced forms of compounds that bestFriend lists joined, so soul mate and soulmate both yield
     * BestFriends; without this table soul mate would reach only the Friends entry mate.
     */
    private static final String[][] bestFriendFewWords = new String[][]{
            new String[]{"alter","ego"},
            new String[]{"alter","egos"},
            new String[]{"second","self"},
            new String[]{"second","selfs"},
            new String[]{"soul","mate"},
            new String[]{"soul","mates"},
            new String[]{"main","man"},
            new String[]{"main","mans"},
            new String[]{"wing","man"},
            new String[]{"wing","mans"},
    };
    /**
     * Lookup set for bestFriend, kept below its array for static initialization order.
     */
    private static final Set bestFriendSet = new HashSet<>(Arrays.asList(bestFriend));
    /**
     * General words for friends, peers, groups and communities, checked fourth. Common short words
     * such as man, boy and girl are here, so any contact text containing one of them and nothing
     * higher-ranked lands in Friends.
     */
    private static final String[] friend = new String[]{"friend", "friends", "friendship", "friendships",
            "fellow", "fellowes", "fellows",
            "fella", "fellas",
            "fellah", "fellahs",
            "feller", "fellers",
            "pal", "pals",
            "buddy", "buddies",
            "bud", "buds",
            "cully", "cullies",
            "mate", "mates",
            "amigo", "amigos",
            "compadre", "compadres",
            "paisan", "paisans",
            "homie", "homies",
            "bro", "bros",
            "bru", "brus",
            "homeboy", "homeboys",
            "homegirl", "homegirls",
            "peer", "peers",
            "compeer", "compeers",
            "kindred", "kindreds",
            "peeps", // people
            "acquaintance", "acquaintances",
            "acquaintanceship", "acquaintanceships",
            "guy", "guys",
            "guize", "guizes",
            "hoss", "hosses",
            "boy", "boys",
            "girl", "girls",
            "lad", "lads",
            "laddie", "laddies",
            "chap", "chaps",
            "chappie", "chappies", "chappy",
            "bloke", "blokes",
            "gent", "gents",
            "gentleman", "gentlemans",
            "bod", "bods",
            "bozo", "bozos",
            "shaver", "shavers",
            "dude", "dudes",
            "dood", "doods",
            "hombre", "hombres",
            "cove", "coves",
            "coeval", "coevals",
            "congener", "congeners",
            "fellowman", "fellowmans",
            "fellowmen", "fellowmens",
            "bubba", "bubbas",
            "buster", "busters",
            "matey", "mateys",
            "cobber", "cobbers",
            "contemporary", "contemporaries",
            "lass", "lasses",
            "lassie", "lassies",
            "dame", "dames",
            "fellowship", "fellowships",
            "camaraderie", "camaraderies",
            "comradery",
            "comradeship", "comradeships",
            "companionship", "companionships",
            "brotherhood", "brotherhoods",
            "sisterhood", "sisterhoods",
            "fraternity", "fraternities",
            "community", "communities",
            "hood", "hoods",
            "neighbourhood", "neighbourhoods",
            "man","mans",
            // modern terms
            "mang", "mangs",
            "men", "mens",
            "brohan", "brohans",
            "broham", "brohams",
            "broseph", "brosephs",
            "bruh", "bruhs",
            "brohanski",
            "flatmate", "flatmates",
            "cracker", "crackers", "cracka", "crackas",
            "dog", "dogs", "dawg", "dawgs", "dogg", "doggs",
            "ese", "eses",
            "hobo", "hobos", "hoboes",
            "gang", "gangs",
            "home", "homes", "homefry", "homefries", // homie
            "neighbro", "neighbros",
            // racist derogatory terms:
            "nigga", "niggas",
            "nizzle", "nizzles",
            "posse", "posses",
            "squad", "squads",
            "thug", "thugs",
            "tight", "tights",
            "weezy", "weezies",
            "whoadie", "whoadies", "woady", "whodi", "whodis", // who da' homie??
            "killer", "killers", // modern term for "cool"
            // filing purposes: LGBT
            "gay","gays",
            "heterosexual", "heterosexuals",
            "het", "hets",
            "hetero", "heteros",
            "lesbian", "lesbians",
            "trans", "transes",
            "transgender", "transgenders",
            "lesbigay", "lesbigays",
            "queer", "queers",
            "homo", "homos",
            "homophile", "homophiles",
            "homosexual", "homosexuals",
            "lgbt", "lgbts",
            "bisexual", "bisexuals",
            "bender", "benders",
    };
    /**
     * Spaced forms of fellowman and fellowmen; this group is tested only when neither the Love nor
     * the BestFriends phrase tables matched.
     */
    private static final String[][] friendFewWords = new String[][]{
            new String[]{"fellow","man"},
            new String[]{"fellow","mans"},
            new String[]{"fellow","men"},
            new String[]{"fellow","mens"},
    };
    /**
     * Lookup set for friend, kept below its array for static initialization order.
     */
    private static final Set friendSet = new HashSet<>(Arrays.asList(friend));
    /**
     * Extended family, in-laws and general kinship words, checked fifth. kindred also appears in
     * friend, which is checked earlier, so a token kindred yields Friends.
     */
    private static final String[] otherRelatives = new String[]{"grandmother", "grandmothers",
            "grandma", "grandmas",
            "granma", "granmas",
            "grandmamma", "grandmammas",
            "gran", "grans",
            "granny", "grannie", "grannies",
            "nan", "nans",
            "nana", "nanas",
            "grandmum", "grandmums",
            "gramma", "grammas",
            "grandmom", "grandmoms",
            "grammy", "grammie", "grammies",
            "gram", "grams",

            "grandfather", "grandfathers",
            "grandpa", "grandpas",
            "granpa", "granpas",
            "granddad", "granddads",
            "grandpop", "grandpops",
            "grandpapa", "grandpapas",
            "grandad", "grandads",
            "gramp", "gramps",
            "grampy",
            "granddaddy", "granddaddies",
            "grandaddy", "grandaddies",
            "grampa", "grampas",

            "grandchild", "grandchilds", "grandchildren",
            "grandson", "grandsons",
            "granddaughter", "granddaughters",

            "aunt", "aunts",
            "aunty", "auntie", "aunties",
            "uncle", "uncles",
            "nunky", "nunkie", "nunkies",
            "nuncle", "nuncles",
            "godfather", "godfathers",
            "godparent", "godparents",
            "godmother", "godmothers",
            "godson", "godsons",
            "godchild", "godchilds", "godchildren",
            "stepbrother", "stepbrothers",
            "halfbrother", "halfbrothers",
            "stepsister", "stepsisters",
            "halfsister", "halfsisters",
            "stepson", "stepsons",
            "stepchild", "stepchilds", "stepchildren",

            "niece", "nieces",
            "nephew", "nephews",

            "cousin", "cousins",

            "motherinlaw", "mothersinlaw", "motherinlaws", "mothersinlaws",
            "fatherinlaw", "fathersinlaw", "fatherinlaws", "fathersinlaws",
            "daughterinlaw", "daughtersinlaw", "daughterinlaws", "daughtersinlaws",
            "soninlaw", "sonsinlaw", "soninlaws", "sonsinlaws",
            "brotherinlaw", "brothersinlaw", "brotherinlaws", "brothersinlaws",
            "sisterinlaw", "sistersinlaw", "sisterinlaws", "sistersinlaws",
            "parentinlaw", "parentsinlaw", "parentinlaws", "parentsinlaws",
            "inlaw", "inlaws",

            "guardian", "guardians",
            "relative", "relatives",
            "relation", "relations",
            "related",
            "relationship", "relationships",
            "akin",
            "cognate",
            "consanguine", "consanguineous",
            "cousinly",
            "kinsman", "kinsmans", "kinsmen", "kinsmens",
            "kinswoman", "kinswomans", "kinswomen", "kinswomens",
            "kin", "kins", "kinship", "kinships",
            "kindred", "kindreds",
            "kinsfolk", "kinsfolks",
            "kinfolk", "kinfolks",
            "folk", "folks",
            "connection", "connections",
            "relly", "rellies",
    };
    /**
     * Spaced kinship compounds whose single parts would score higher on their own: god is in love,
     * and son, sister and brother are in closestRelatives. Removing the matched pair is what lets
     * god father come out as OtherRelatives instead of Love. A phrase listed twice, such as step
     * son, finds its tokens already claimed on the second pass and adds nothing.
     */
    private static final String[][] otherRelativesFewWords = new String[][]{
            new String[]{"gran","dad"},
            new String[]{"gran","dads"},
            new String[]{"grand","dad"},
            new String[]{"grand","dads"},
            new String[]{"grand","daddy"},
            new String[]{"grand","daddies"},
            new String[]{"god","father"},
            new String[]{"god","fathers"},
            new String[]{"god","parent"},
            new String[]{"god","parents"},
            new String[]{"god","mother"},
            new String[]{"god","mothers"},
            new String[]{"god","son"},
            new String[]{"god","sons"},
            new String[]{"god","child"},
            new String[]{"god","childs"},
            new String[]{"god","children"},
            new String[]{"step","brother"},
            new String[]{"step","brothers"},
            new String[]{"half","brother"},
            new String[]{"half","brothers"},
            new String[]{"step","sister"},
            new String[]{"step","sisters"},
            new String[]{"half","sister"},
            new String[]{"half","sisters"},
            new String[]{"step","son"},
            new String[]{"step","sons"},
            new String[]{"step","child"},
            new String[]{"step","childs"},
            new String[]{"step","children"},
            new String[]{"step","son"},
            new String[]{"in","law"},
            new String[]{"in","laws"},
    };
    /**
     * Lookup set for otherRelatives, kept below its array for static initialization order.
     */
    private static final Set otherRelativesSet = new HashSet<>(Arrays.asList(otherRelatives));

    /**
     * Colleague, partner, classmate and staff words, checked last among the single-word sets, so a
     * hit in any other set outranks them; companion and comrade live here rather than in friend.
     */
    private static final String[] work = new String[]{"colleague", "colleagues",
            "confrere", "confreres",
            "comrade", "comrades",
            "companion", "companions",
            "coworker", "coworkers",
            "collaborator", "collaborators",
            "counterpart", "counterparts",
            "counterparty", "counterparties",
            "associate", "associates",
            "assistant", "assistants",
            "adjutant", "adjutants",
            "deputy", "deputies",
            "workmate", "workmates",
            "teammate", "teammates",
            "playmate", "playmates",
            "playfellow", "playfellows",
            "classmate", "classmates",
            "schoolmate", "schoolmates",
            "partner", "partners",
            "copartner", "copartners",
            "potna", "potnas",
            "pardner", "pardners",
            "partna", "partnas",
            "ally", "allies",
            "oppo", "oppos", // opponent
            "subordinate", "subordinates",
            "aide", "aides",
            "inferior","inferiors",
            "underling", "underlings",
            "sidekick", "sidekicks",
            "employee", "employees",
            "employe", "employes",
            "staff",
            "staffer", "staffers",
            "work", "works",
            "worker", "workers",
            "workman", "workmans", "workmen","workmens",
            "personnel", "personnels",
            "workforce", "workforces",
            "manpower", "manpowers",
            "helper", "helpers",
            "partnership", "partnerships",
            "association", "associations",
            "crew", "crews",
    };
    /**
     * Spaced form of coworker; as the last phrase group it is reached only when no other phrase
     * table matched.
     */
    private static final String[][] workFewWords = new String[][]{
            new String[]{"co","worker"},
            new String[]{"co","workers"},
    };
    /**
     * Lookup set for work, kept below its array for static initialization order.
     */
    private static final Set workSet = new HashSet<>(Arrays.asList(work));

    // Removes every occurrence of the given word sequences from the tokens; returns null if none was found.
    static List findAllTokens(List<String> tokens, String[][] tokensArrays){
        // Indexes claimed by any phrase match so far, shared across every phrase array in this
        // call. It stays null until the first match, which lets the no-match case allocate nothing
        // and return null.
        Set<Integer> skippedWordIndexes = null;
        // Each phrase scans the full token list in turn, and positions claimed by an earlier
        // phrase cannot be reused by a later one.
        for(String[] tokensArray : tokensArrays) {
            // A phrase longer than the token list cannot match, and skipping it keeps the window's
            // upper bound from going negative.
            if(tokens.size() >= tokensArray.length) {
                // Slides a window of the phrase's length over the tokens; the last start is size
                // minus length, so 3 tokens and a 2-word phrase give starts 0 and 1.
                for (int tokensGroupPos = 0; tokensGroupPos <= tokens.size() - tokensArray.length; tokensGroupPos++) {
                    // Saved because tokensGroupPos may be advanced inside the comparison loop and
                    // again after a match.
                    int currentTokensArrayStart = tokensGroupPos;
                    boolean found = true;
                    for (int i = 0; i < tokensArray.length; i++) {
                        // A window touching an already claimed index is rejected. Advancing the
                        // start by i and then the loop's increment resumes just after that claimed
                        // index, skipping every start whose window would still cover it.
                        if ((skippedWordIndexes != null) && skippedWordIndexes.contains(tokensGroupPos + i)) {
                            tokensGroupPos += i;
                            found = false;
                            break;
                        } else if (!tokens.get(tokensGroupPos + i).equals(tokensArray[i])) {
                            found = false;
                            break;
                        }
                    }

                    // Records every index of the match; a hit at start 1 for a 2-word phrase
                    // claims indexes 1 and 2.
                    if (found) {
                        if (skippedWordIndexes == null) {
                            skippedWordIndexes = new HashSet<>(3);
                        }
                        for (int i = currentTokensArrayStart; i < tokensArray.length + currentTokensArrayStart; i++) {
                            skippedWordIndexes.add(i);
                        }
                        // Moves to the last matched index so the loop's increment continues right
                        // after the match and the same words cannot begin another match of this
                        // phrase.
                        tokensGroupPos += tokensArray.length - 1;
                    }
                }
            }
        }

        // Null rather than an unchanged list is how callers learn that no phrase matched at all.
        if(skippedWordIndexes == null){
            return null;
        }

        // Keeps the unclaimed tokens in their original order, sized for exactly that count; [my,
        // soul, mate] minus indexes 1 and 2 gives [my]. The list is empty when every token was
        // claimed.
        List<String> res = new ArrayList<>(tokens.size() - skippedWordIndexes.size());
        for(int i=0; i<tokens.size(); i++){
            if(!skippedWordIndexes.contains(i)){
                res.add(tokens.get(i));
            }
        }
        return res;
    }
    /**
     * Reports whether any token is a member of the set, stopping at the first hit; an empty token
     * list gives false.
     */
    static boolean findToken(List<String> tokens, Set treeSet){
        for (String token : tokens) {
            if (treeSet.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Normalizes before splitting: trimming and lower-casing let the lower-case tables match
     * however the text was typed, and the shared tokenizer on Contacts does the splitting.
     */
    public static ContactTextCategory find(String text){
        text = text.trim().toLowerCase();
        List<String> tokens = Contacts.tokenizer.splitToList(text);
        return find(tokens);
    }
    /**
     * Expects tokens that are already lower case, since unlike the String overload it does no
     * normalization of its own.
     */
    public static ContactTextCategory find(List<String> tokens){

        // With no tokens there is nothing to match, so None is returned without consulting any
        // table.
        if(tokens.isEmpty()){
            return ContactTextCategory.None;
        }

        // Phrase groups are tried in priority order and only the first group with a hit is used:
        // its phrases are removed and its category becomes the fallback for the single-word pass,
        // so later phrase groups are never tested. For example [soul, mate, in, law] matches
        // bestFriendFewWords, leaves [in, law], finds no single word and yields BestFriends.
        List<String> newtokens = findAllTokens(tokens, loveFewWords);
        if(newtokens != null){
            tokens = newtokens;
            return ContactTextCategoryUtils.findOneWord(tokens, ContactTextCategory.Love);
        }

        // Reached only when no Love phrase matched; the BestFriends fallback still loses to any
        // Love or immediate-family word left in the tokens.
        newtokens = findAllTokens(tokens, bestFriendFewWords);
        if(newtokens != null){
            tokens = newtokens;
            return ContactTextCategoryUtils.findOneWord(tokens, ContactTextCategory.BestFriends);
        }

        // Reached only when neither Love nor BestFriends phrases matched; remaining words from the
        // three higher sets still override the Friends fallback.
        newtokens = findAllTokens(tokens, friendFewWords);
        if(newtokens != null){
            tokens = newtokens;
            return ContactTextCategoryUtils.findOneWord(tokens, ContactTextCategory.Friends);
        }

        // Removal matters here: [god, father] becomes empty, so the single-word pass finds nothing
        // and returns OtherRelatives, whereas leaving god in place would hit loveSet and give
        // Love.
        newtokens = findAllTokens(tokens, otherRelativesFewWords);
        if(newtokens != null){
            tokens = newtokens;
            return ContactTextCategoryUtils.findOneWord(tokens, ContactTextCategory.OtherRelatives);
        }

        // Last phrase group; with Work as fallback, any single-word hit in another set outranks
        // it.
        newtokens = findAllTokens(tokens, workFewWords);
        if(newtokens != null){
            tokens = newtokens;
            return ContactTextCategoryUtils.findOneWord(tokens, ContactTextCategory.Work);
        }

        // No phrase matched, so None is the fallback and the first single-word hit decides the
        // result; [my, wife] gives Love.
        return findOneWord(tokens, ContactTextCategory.None);
    }

    /**
     * Checks the single-word sets in the enum's priority order and returns at the first set with a
     * hit, so the result is the higher-ranking of the best single-word hit and the fallback. With
     * fallback OtherRelatives, [my, mom] returns ClosestRelatives, while [my, colleague] reaches
     * workSet and returns OtherRelatives because it outranks Work.
     */
    private static ContactTextCategory findOneWord(List<String> tokens, ContactTextCategory defaultCategory){

        // Love has the lowest ordinal, so a hit here returns Love whatever the fallback is.
        if(ContactTextCategoryUtils.findToken(tokens, loveSet)){
            return getHigherPriorityCategory(ContactTextCategory.Love, defaultCategory);
        }

        // Beats every fallback except Love.
        if(ContactTextCategoryUtils.findToken(tokens, closestRelativesSet)){
            return getHigherPriorityCategory(ContactTextCategory.ClosestRelatives, defaultCategory);
        }

        // A BestFriends hit keeps a Love or ClosestRelatives fallback and replaces any lower one.
        if(ContactTextCategoryUtils.findToken(tokens, bestFriendSet)){
            return getHigherPriorityCategory(ContactTextCategory.BestFriends, defaultCategory);
        }

        // A Friends hit gives way to a fallback of Love, ClosestRelatives or BestFriends.
        if(ContactTextCategoryUtils.findToken(tokens, friendSet)){
            return getHigherPriorityCategory(ContactTextCategory.Friends, defaultCategory);
        }

        // An OtherRelatives hit replaces only a Work or None fallback.
        if(ContactTextCategoryUtils.findToken(tokens, otherRelativesSet)){
            return getHigherPriorityCategory(ContactTextCategory.OtherRelatives, defaultCategory);
        }

        // A Work hit survives only when the fallback is Work or None.
        if(ContactTextCategoryUtils.findToken(tokens, workSet)){
            return getHigherPriorityCategory(ContactTextCategory.Work, defaultCategory);
        }

        // No token was in any set, so the phrase category, or None when no phrase matched, stands.
        return defaultCategory;

    }

    /**
     * Returns whichever argument has the lower ordinal, which is the higher priority; on a tie
     * both are the same constant and newCategory is returned. For example (Work, BestFriends)
     * gives BestFriends and (Love, None) gives Love.
     */
    public static ContactTextCategory getHigherPriorityCategory(ContactTextCategory current, ContactTextCategory newCategory){
        return current.ordinal() >= newCategory.ordinal() ? newCategory : current;
    }
}
