INSERT INTO bless (book, chapter, verse, sent) VALUES (20, 1, 2, 1);
INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 1, 2, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (470, 1, 1, 1);
