/*
 * Part of the stand-ins for translation (the translation server, TranslateServer, and on-device
 * translation, Translator), which can't be had here: a small word table. English, Spanish,
 * French, German and Chinese; words the table lacks pass through unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translates word by word in place: each run of letters (or, from Chinese, each table word,
 * longest first) is looked up in its source column and replaced by the same row's target word.
 * Word order, punctuation and a capital first letter stay as they were, so "Hello, world" becomes
 * "Hola, mundo". ML Kit's translator translates whole sentences, so its word order and grammar can
 * differ from this.
 */
final class WordTable {
    private static final List<String> LANGUAGES = Arrays.asList("en", "es", "fr", "de", "zh");
    private static final int CHINESE = 4;
    private static final String[][] WORDS = {
            {"hello", "hola", "bonjour", "hallo", "你好"},
            {"world", "mundo", "monde", "welt", "世界"},
            {"good", "bueno", "bon", "gut", "好"},
            {"morning", "mañana", "matin", "morgen", "早上"},
            {"night", "noche", "nuit", "nacht", "晚上"},
            {"thanks", "gracias", "merci", "danke", "谢谢"},
            {"yes", "sí", "oui", "ja", "对"},
            {"no", "no", "non", "nein", "不"},
            {"and", "y", "et", "und", "和"},
            {"i", "yo", "je", "ich", "我"},
            {"you", "tú", "tu", "du", "你"},
            {"cat", "gato", "chat", "katze", "猫"},
            {"dog", "perro", "chien", "hund", "狗"},
            {"water", "agua", "eau", "wasser", "水"},
            {"book", "libro", "livre", "buch", "书"},
            {"house", "casa", "maison", "haus", "房子"},
            {"friend", "amigo", "ami", "freund", "朋友"},
            {"love", "amor", "amour", "liebe", "爱"},
            {"time", "tiempo", "temps", "zeit", "时间"},
            {"man", "hombre", "homme", "mann", "男人"},
            {"woman", "mujer", "femme", "frau", "女人"},
            {"child", "niño", "enfant", "kind", "孩子"},
            {"city", "ciudad", "ville", "stadt", "城市"},
            {"food", "comida", "nourriture", "essen", "食物"},
            {"red", "rojo", "rouge", "rot", "红色"},
            {"blue", "azul", "bleu", "blau", "蓝色"},
            {"green", "verde", "vert", "grün", "绿色"},
            {"big", "grande", "grand", "groß", "大"},
            {"small", "pequeño", "petit", "klein", "小"},
            {"new", "nuevo", "nouveau", "neu", "新"},
            {"open", "abierto", "ouvert", "offen", "打开"},
            {"closed", "cerrado", "fermé", "geschlossen", "关闭"},
            {"translate", "traducir", "traduire", "übersetzen", "翻译"},
            {"language", "idioma", "langue", "sprache", "语言"},
            {"school", "escuela", "école", "schule", "学校"},
            {"car", "coche", "voiture", "auto", "汽车"},
            {"tree", "árbol", "arbre", "baum", "树"},
            {"sun", "sol", "soleil", "sonne", "太阳"},
            {"moon", "luna", "lune", "mond", "月亮"},
            {"apple", "manzana", "pomme", "apfel", "苹果"},
            {"bread", "pan", "pain", "brot", "面包"},
            {"milk", "leche", "lait", "milch", "牛奶"},
            {"coffee", "café", "café", "kaffee", "咖啡"},
            {"tea", "té", "thé", "tee", "茶"},
            {"street", "calle", "rue", "straße", "街道"},
            {"door", "puerta", "porte", "tür", "门"},
            {"window", "ventana", "fenêtre", "fenster", "窗户"},
            {"music", "música", "musique", "musik", "音乐"},
            {"family", "familia", "famille", "familie", "家庭"},
            {"work", "trabajo", "travail", "arbeit", "工作"},
            {"money", "dinero", "argent", "geld", "钱"},
            {"price", "precio", "prix", "preis", "价格"},
            {"exit", "salida", "sortie", "ausgang", "出口"},
            {"entrance", "entrada", "entrée", "eingang", "入口"},
    };
    private static final Pattern WORD = Pattern.compile("\\p{L}+");
    /** Chinese has no spaces: the table's Chinese words, longest first, are matched in the text. */
    private static final Pattern CHINESE_WORD;

    static {
        List<String> words = new ArrayList<>();
        for (String[] row : WORDS) {
            words.add(Pattern.quote(row[CHINESE]));
        }
        words.sort((a, b) -> b.length() - a.length());
        CHINESE_WORD = Pattern.compile(String.join("|", words));
    }

    private WordTable() {
    }

    /** Codes may carry a region ("zh-CN"); a language the table lacks leaves the text as it is. */
    static String translate(String text, String from, String to) {
        int source = LANGUAGES.indexOf(from.split("-")[0]);
        int target = LANGUAGES.indexOf(to.split("-")[0]);
        if (source < 0 || target < 0 || source == target) {
            return text;
        }
        Matcher matcher = (source == CHINESE ? CHINESE_WORD : WORD).matcher(text);
        StringBuilder out = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            out.append(text, last, matcher.start());
            // Words read from Chinese get the spaces Chinese writes without.
            if (source == CHINESE && out.length() > 0 && Character.isLetter(out.charAt(out.length() - 1))) {
                out.append(' ');
            }
            out.append(word(matcher.group(), source, target));
            last = matcher.end();
        }
        return out.append(text.substring(last)).toString();
    }

    private static String word(String word, int source, int target) {
        for (String[] row : WORDS) {
            if (row[source].equalsIgnoreCase(word)) {
                String result = row[target];
                // Keeps a capital first letter, as in "Hello" -> "Hola".
                if (Character.isUpperCase(word.charAt(0))) {
                    result = Character.toUpperCase(result.charAt(0)) + result.substring(1);
                }
                return result;
            }
        }
        return word;
    }
}
