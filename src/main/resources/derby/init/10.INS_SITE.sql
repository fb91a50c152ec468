-- SITE seed rows
INSERT INTO SITE (SITE_NAME) VALUES ('Undefined');
