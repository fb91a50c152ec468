-- SERVICE seed rows
INSERT INTO SERVICE (SITE_NAME, SERVICE_NAME) VALUES ('Undefined', 'Undefined');
