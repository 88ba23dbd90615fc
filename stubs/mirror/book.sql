-- The sample book that the mirror stand-in serves: an English-German dictionary of a dozen
-- entries. books/ende/1/dict.db.zip is built from it (see README).
PRAGMA user_version = 1;
CREATE TABLE structure (_id INTEGER PRIMARY KEY, casename TEXT, parentid INTEGER);
CREATE TABLE dictionary (_id INTEGER PRIMARY KEY, word TEXT, caseword TEXT, descr TEXT, direction INTEGER, parentid INTEGER);
CREATE INDEX dictionary_word ON dictionary (word);
INSERT INTO structure VALUES (1, 'English - German', 0);
INSERT INTO structure VALUES (2, 'Animals', 1);
INSERT INTO structure VALUES (3, 'Food and drink', 1);
INSERT INTO structure VALUES (4, 'Home', 1);
INSERT INTO structure VALUES (5, 'Actions', 1);
INSERT INTO dictionary VALUES (1, 'dog', 'dog', '<sppart>noun</sppart> <tr>dɒɡ</tr>1. der <a href="#" onclick="alert(''Hund'')">Hund</a><br />2. <b4>fig.</b4> der Kerl <synonims>hound, canine</synonims>', 1, 2);
INSERT INTO dictionary VALUES (2, 'cat', 'cat', '<sppart>noun</sppart> <tr>kæt</tr>die Katze <t>feline</t>', 1, 2);
INSERT INTO dictionary VALUES (3, 'bread', 'bread', '<sppart>noun</sppart> <tr>brɛd</tr>1. das Brot<br />2. <b4>sl.</b4> das Geld {uncountable}', 1, 3);
INSERT INTO dictionary VALUES (4, 'water', 'water', '<sppart>noun</sppart> <tr>ˈwɔːtə</tr>1) das Wasser<br />2) <b4>pl.</b4> die Gewässer', 1, 3);
INSERT INTO dictionary VALUES (5, 'house', 'house', '<sppart>noun</sppart> <tr>haʊs</tr>das Haus <num>pl. houses</num>', 1, 4);
INSERT INTO dictionary VALUES (6, 'run', 'run', '<sppart>verb</sppart> <tr>rʌn</tr>laufen, rennen <descr>(ran, run)</descr> a) schnell laufen b) fließen', 1, 5);
INSERT INTO dictionary VALUES (7, 'hund', 'Hund', '<sppart>Substantiv</sppart> <tr>hʊnt</tr>the dog <synonims>Köter</synonims>', 2, 2);
INSERT INTO dictionary VALUES (8, 'katze', 'Katze', '<sppart>Substantiv</sppart> <tr>ˈkat͡sə</tr>the cat', 2, 2);
INSERT INTO dictionary VALUES (9, 'brot', 'Brot', '<sppart>Substantiv</sppart> <tr>bʁoːt</tr>the bread', 2, 3);
INSERT INTO dictionary VALUES (10, 'wasser', 'Wasser', '<sppart>Substantiv</sppart> <tr>ˈvasɐ</tr>the water', 2, 3);
INSERT INTO dictionary VALUES (11, 'haus', 'Haus', '<sppart>Substantiv</sppart> <tr>haʊ̯s</tr>the house', 2, 4);
INSERT INTO dictionary VALUES (12, 'laufen', 'laufen', '<sppart>Verb</sppart> <tr>ˈlaʊ̯fn̩</tr>to run, to walk', 2, 5);
INSERT INTO dictionary VALUES (13, 'dough', 'dough', '<sppart>noun</sppart> <tr>dəʊ</tr>der Teig', 1, 3);
